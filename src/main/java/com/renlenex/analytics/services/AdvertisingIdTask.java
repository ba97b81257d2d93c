/*
 * Fetches the device advertising ID off the main thread and stores it in the analytics
 * SharedPreferences. It logs the ID as an attribute when it differs from the stored value, and
 * when isUpdate is set it logs an unchanged ID again. An empty or missing ID is never stored or
 * logged. Play Services and I/O errors are logged and reported as fatal crashes through
 * ExceptionReportService, and the task then ends without touching preferences.
 */
package com.renlenex.analytics.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.renlenex.analytics.PAanalytics;
import com.renlenex.analytics.data.Attribute;
import com.renlenex.analytics.exception.ExceptionReportService;
import com.renlenex.analytics.util.AnalyticsUtils;

import java.io.IOException;

/**
 * Background async task to get user GAID
 */

public class AdvertisingIdTask extends AsyncTask<Void, Void, Void> {

    private final String TAG = AdvertisingIdTask.class.getName();

    private Context context;
    private boolean isUpdate;

    public AdvertisingIdTask(Context context, boolean isUpdate) {
        this.context = context;
        this.isUpdate = isUpdate;
    }

    @Override
    protected Void doInBackground(Void... params) {

        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
            AnalyticsUtils.logger(TAG, e.toString());
            ExceptionReportService.report(context, e, true);
        }

        if (adInfo != null) {
            String advertId = adInfo.getId();

            if (!TextUtils.isEmpty(advertId)) {
                SharedPreferences preferences = context.getSharedPreferences(ServiceConstants.ANALYTICS_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
                // Defaults to the empty string, so the first non-empty ID is always treated as
                // changed, then stored and logged.
                String storedAdvertId = preferences.getString(ServiceConstants.PREFERENCE_KEY_ADVERTISING_ID, "");
                if (!storedAdvertId.equals(advertId)) {
                    // apply() writes asynchronously; the attribute is logged right after, without
                    // waiting for the write to finish.
                    preferences.edit().putString(ServiceConstants.PREFERENCE_KEY_ADVERTISING_ID, advertId).apply();
                    PAanalytics.INSTANCE.logAttribute(new Attribute().setAttributeName(ServiceConstants.PREFERENCE_KEY_ADVERTISING_ID)
                            .setAttributeValue(advertId));
                } else if (isUpdate) {
                    PAanalytics.INSTANCE.logAttribute(new Attribute().setAttributeName(ServiceConstants.PREFERENCE_KEY_ADVERTISING_ID)
                            .setAttributeValue(advertId));
                }
            }
        }

        return null;
    }
}
