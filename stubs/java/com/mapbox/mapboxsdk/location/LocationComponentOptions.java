// Stand-in for the Mapbox Maps SDK's LocationComponentOptions: keeps the look the app asks for; nothing is drawn.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public class LocationComponentOptions {
    private final int foregroundDrawable;
    private final float accuracyAlpha;
    private final int backgroundDrawable;

    private LocationComponentOptions(Builder builder) {
        foregroundDrawable = builder.foregroundDrawable;
        accuracyAlpha = builder.accuracyAlpha;
        backgroundDrawable = builder.backgroundDrawable;
    }

    /**
     * The context is ignored, so unset options stay 0, whereas the SDK's builder takes defaults
     * from its style resources.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private int foregroundDrawable;
        private float accuracyAlpha;
        private int backgroundDrawable;

        public Builder foregroundDrawable(int foregroundDrawable) {
            this.foregroundDrawable = foregroundDrawable;
            return this;
        }

        public Builder accuracyAlpha(float accuracyAlpha) {
            this.accuracyAlpha = accuracyAlpha;
            return this;
        }

        public Builder backgroundDrawable(int backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions(this);
        }
    }
}
