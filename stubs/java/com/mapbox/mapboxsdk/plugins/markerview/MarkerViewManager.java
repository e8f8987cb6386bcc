// Stand-in for the Mapbox markerview plugin's MarkerViewManager: a marker's view is put inside the
// MapView (centred, as there is no map projection) so it shows and takes clicks, and taken out again.
package com.mapbox.mapboxsdk.plugins.markerview;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class MarkerViewManager {
    private final MapView mapView;
    private boolean destruido;

    public MarkerViewManager(MapView mapView, MapboxMap mapboxMap) {
        this.mapView = mapView;
    }

    // A marker already on the map is not added twice, and none once the manager is destroyed.
    public void addMarker(MarkerView marker) {
        if (destruido || marker.getView().getParent() != null)
            return;
        mapView.addView(marker.getView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void removeMarker(MarkerView marker) {
        mapView.removeView(marker.getView());
    }

    public void onDestroy() {
        destruido = true;
        mapView.removeAllViews();
    }
}
