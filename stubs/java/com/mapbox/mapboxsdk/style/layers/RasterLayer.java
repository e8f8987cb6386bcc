// Stand-in for the Mapbox Maps SDK's RasterLayer: a layer that shows an image source; nothing is drawn.
package com.mapbox.mapboxsdk.style.layers;

public class RasterLayer extends Layer {
    private final String sourceId;

    public RasterLayer(String id, String sourceId) {
        super(id);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    // The last value set through setProperties, or null.
    public PropertyValue<Float> getRasterOpacity() {
        return getProperty("raster-opacity");
    }
}
