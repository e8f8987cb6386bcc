// Stand-in for the Mapbox markerview plugin's MarkerViewManager: a marker's view is put inside the
// MapView (centred, as there is no map projection) so it shows and takes clicks, and taken out again.
package com.mapbox.mapboxsdk.plugins.markerview;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class MarkerViewManager {
    private final MapView mapView;

    public MarkerViewManager(MapView mapView, MapboxMap mapboxMap) {
        this.mapView = mapView;
    }

    // A marker already on the map is not added twice; the app's delayed additions may pass one
    // again, or null after its pin was closed.
    public void addMarker(MarkerView marker) {
        if (marker == null || marker.getView().getParent() != null)
            return;
        mapView.addView(marker.getView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void removeMarker(MarkerView marker) {
        mapView.removeView(marker.getView());
    }
}
