// Stand-in for the Mapbox Maps SDK's LocationComponent: the last known location comes from the
// platform's LocationManager (the newest fix of any provider); no puck is drawn.
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationComponent {
    private Context context;
    private boolean enabled;

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        context = options.context;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @SuppressWarnings("MissingPermission")
    public Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location maisRecente = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (maisRecente == null || location.getTime() > maisRecente.getTime()))
                maisRecente = location;
        }
        return maisRecente;
    }
}
