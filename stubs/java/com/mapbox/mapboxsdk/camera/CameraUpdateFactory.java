// Stand-in for the Mapbox Maps SDK's CameraUpdateFactory.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition posicao) {
        return new CameraUpdate(posicao);
    }

    /**
     * The padding is ignored, unlike the SDK.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds limites, int padding) {
        return new CameraUpdate(new CameraPosition(limites.getCenter(), Double.NaN));
    }
}
