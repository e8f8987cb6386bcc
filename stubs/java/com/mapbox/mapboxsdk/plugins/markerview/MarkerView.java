// Stand-in for the Mapbox markerview plugin's MarkerView: a view pinned to a coordinate.
package com.mapbox.mapboxsdk.plugins.markerview;

import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerView {
    private final LatLng latLng;
    private final View view;

    public MarkerView(LatLng latLng, View view) {
        this.latLng = latLng;
        this.view = view;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public View getView() {
        return view;
    }
}
