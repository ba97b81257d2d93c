/*
 * Writes the cloudSettingsChecked flag of the activity it was built with. onSuccess first
 * refreshes the settings that the application context exposes through SettingsSource and only then
 * sets the flag; onCancelled and onError clear it.
 */
package com.renlenex.commonsui.activity;

import com.renlenex.common.request.Request;
import com.renlenex.common.request.ResponseListener;

import garteto.source.SettingsSource;

/**
 * Only success marks settings as checked, so cancellation or an error causes a retry on the next
 * resume.
 */
final class CloudSettingsListener implements ResponseListener {

        /**
         * Held for the listener's lifetime, so the activity stays reachable as long as this
         * listener is.
         */
        private BaseActivity activity;

        CloudSettingsListener(BaseActivity baseActivity) {
            activity = baseActivity;

        }

        @Override
        public final void onCancelled() {
            activity.cloudSettingsChecked = false;
        }

        /**
         * The application context must implement SettingsSource, or the cast throws.
         */
        @Override
        public final void onSuccess(Object data, Request request) {
            ((SettingsSource)activity.getApplicationContext()).getSettings().refresh();
            // Set after the refresh, so if the refresh throws, the flag stays false.
            activity.cloudSettingsChecked = true;
        }

        @Override
        public final void onError(Exception error, Request request) {
            activity.cloudSettingsChecked = false;
        }
    }
