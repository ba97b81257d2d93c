/*
 * Reverse-geocodes a Location off the main thread and reports its upper-cased country code to the
 * callback. It reports only when that code differs from the one passed at construction. Nothing is
 * reported for a null location, when the device is offline, when the geocoder finds no address or
 * country, when the code is empty, or when the callback is null. Geocoder I/O errors are only
 * logged.
 */
package com.renlenex.analytics.services;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renlenex.analytics.util.AnalyticsUtils;

import java.io.IOException;
import java.util.List;

public class LocationUpdaterTask extends AsyncTask<Location, Void, Void> {
    private String TAG = LocationUpdaterTask.class.getName();
    private Context context;

    private Callback callback;
    private String countryCode;

    public LocationUpdaterTask(Context context, String countryCode, Callback callback) {
        this.context = context;
        this.countryCode = countryCode;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Location... params) {
        Location location = params[0];
        if (location != null) {
            Geocoder geocoder = new Geocoder(context);

            try {
                if (AnalyticsUtils.isOnline(context)) {
                    // Asks for at most one result, so only the first address is checked.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0 && addresses.get(0) != null && addresses.get(0).getCountryCode() != null) {
                        // Upper-casing makes lowercase geocoder output such as "de" compare equal
                        // to a stored "DE".
                        String countryCode = addresses.get(0).getCountryCode().toUpperCase();
                        if (!TextUtils.isEmpty(countryCode) && !countryCode.equals(this.countryCode) && callback != null) {
                            callback.onCountryCode(countryCode);
                        }
                    }
                }
            } catch (IOException e) {
                AnalyticsUtils.logger(TAG, e.getMessage());
            }
        }
        return null;
    }

    public interface Callback {
        void onCountryCode(String countryCode);
    }
}
