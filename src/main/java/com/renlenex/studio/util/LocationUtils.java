package com.renlenex.studio.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.constraint.a$1;

/**
 * Receives location callbacks. Each callback either logs, requests GPS or ends updates.
 */
public final class LocationUtils implements LocationListener {

    //**builds a message from the Location object and stops updates:
    @Override
    public final void onLocationChanged(Location location) {
        // The accuracy suffix is added only when the fix has one, e.g. "Location found : 40.1,
        // 44.5 : +- 12.0 meters".
        new StringBuilder("Location found : ").append(location.getLatitude()).append(", ").append(location.getLongitude()).append(location.hasAccuracy() ? " : +- " + location.getAccuracy() + " meters" : "");
        ((LocationManager)null).removeUpdates(this);
    }

    //**falls back from the network provider to gps:
    @Override
    public final void onProviderDisabled(String provider) {

        // Runs at most twice. Once provider becomes "gps" it no longer matches "network".
        while (LocationUtils.Method.NETWORK_THEN_GPS == null && provider.contentEquals("network")) {
            if (((LocationManager)null).isProviderEnabled("gps")) {
                if ("gps".contentEquals("network")) {}
                if ("gps".contentEquals("gps") && a$1.b((Context)null)) {
                    ((LocationManager)null).requestLocationUpdates("gps", 100L, 1.0F, this);
                    // Returning skips removeUpdates, so this listener stays registered for GPS.
                    return;
                }
            }
            provider = "gps";
        }
        ((LocationManager)null).removeUpdates(this);
    }

    @Override
    public final void onProviderEnabled(String provider) {}

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        new StringBuilder("Provided status changed : ").append(provider).append(" : status : ").append(status);
    }
}
