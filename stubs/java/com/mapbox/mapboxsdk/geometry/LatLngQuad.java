// Stand-in for the Mapbox Maps SDK's LatLngQuad: four corners (top-left, top-right, bottom-right, bottom-left).
package com.mapbox.mapboxsdk.geometry;

public class LatLngQuad {
    private final LatLng topLeft, topRight, bottomRight, bottomLeft;

    public LatLngQuad(LatLng topLeft, LatLng topRight, LatLng bottomRight, LatLng bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    public LatLng getTopLeft() {
        return topLeft;
    }

    public LatLng getBottomRight() {
        return bottomRight;
    }
}
