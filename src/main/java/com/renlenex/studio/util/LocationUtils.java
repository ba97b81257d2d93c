/*
 * Listens to LocationManager for a single location fix and removes itself once one arrives. When
 * the network provider is disabled and the method is NETWORK_THEN_GPS, it switches to GPS updates
 * (at most every 100 ms or 1 m) if GPS is enabled and UiUtils.b(context) returns true. Otherwise
 * it stops listening.
 */
package com.renlenex.studio.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.constraint.UiUtils;

public final class LocationUtils implements LocationListener {

    /** How updates are asked for; NETWORK_THEN_GPS falls back to GPS when the network provider is off. */
    public enum Method {
        NETWORK_THEN_GPS
    }

    private final Context context;
    private final LocationManager locationManager;
    private final Method method;

    /**
     * The context must provide the location service, and method decides how onProviderDisabled
     * falls back.
     */
    public LocationUtils(Context context, Method method) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.method = method;
    }

    //**builds a message from the Location object and stops updates:
    @Override
    public final void onLocationChanged(Location location) {
        new StringBuilder("Location found : ").append(location.getLatitude()).append(", ").append(location.getLongitude()).append(location.hasAccuracy() ? " : +- " + location.getAccuracy() + " meters" : "");
        // Removing the listener after the first fix is what makes each lookup one-shot.
        locationManager.removeUpdates(this);
    }

    //**falls back from the network provider to gps:
    @Override
    public final void onProviderDisabled(String provider) {

        // The body runs at most once. For "network" with GPS usable, it requests GPS updates and
        // returns. Otherwise provider becomes "gps", the condition fails, and updates are removed.
        // Any other provider skips straight to removal.
        while (method == LocationUtils.Method.NETWORK_THEN_GPS && provider.contentEquals("network")) {
            if (locationManager.isProviderEnabled("gps")) {
                if ("gps".contentEquals("network")) {}
                if ("gps".contentEquals("gps") && UiUtils.b(context)) {
                    locationManager.requestLocationUpdates("gps", 100L, 1.0F, this);
                    return;
                }
            }
            provider = "gps";
        }
        locationManager.removeUpdates(this);
    }

    @Override
    public final void onProviderEnabled(String provider) {}

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        new StringBuilder("Provided status changed : ").append(provider).append(" : status : ").append(status);
    }
}
