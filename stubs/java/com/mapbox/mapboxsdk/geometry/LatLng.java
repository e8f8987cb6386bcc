// Stand-in for the Mapbox Maps SDK's LatLng: a coordinate with the great-circle distance in metres.
package com.mapbox.mapboxsdk.geometry;

/**
 * No equals is defined, so two equal coordinates compare unequal here, unlike the SDK's LatLng.
 */
public class LatLng {
    private static final double RAIO_DA_TERRA = 6371008.8;
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // Haversine formula.
    public double distanceTo(LatLng outro) {
        double dLat = Math.toRadians(outro.latitude - latitude);
        double dLon = Math.toRadians(outro.longitude - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(outro.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * RAIO_DA_TERRA * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
