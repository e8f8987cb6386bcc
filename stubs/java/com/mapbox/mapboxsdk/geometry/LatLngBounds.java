// Stand-in for the Mapbox Maps SDK's LatLngBounds: the rectangle around the included points.
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
    private final double norte, sul, leste, oeste;

    private LatLngBounds(double norte, double sul, double leste, double oeste) {
        this.norte = norte;
        this.sul = sul;
        this.leste = leste;
        this.oeste = oeste;
    }

    public boolean contains(LatLng ponto) {
        return ponto.getLatitude() <= norte && ponto.getLatitude() >= sul
                && ponto.getLongitude() <= leste && ponto.getLongitude() >= oeste;
    }

    public LatLng getCenter() {
        return new LatLng((norte + sul) / 2, (leste + oeste) / 2);
    }

    public static class Builder {
        private double norte = -90, sul = 90, leste = -180, oeste = 180;

        public Builder include(LatLng ponto) {
            norte = Math.max(norte, ponto.getLatitude());
            sul = Math.min(sul, ponto.getLatitude());
            leste = Math.max(leste, ponto.getLongitude());
            oeste = Math.min(oeste, ponto.getLongitude());
            return this;
        }

        /**
         * With fewer than two points this still builds (none gives north -90, south 90), whereas
         * the SDK throws.
         */
        public LatLngBounds build() {
            return new LatLngBounds(norte, sul, leste, oeste);
        }
    }
}
