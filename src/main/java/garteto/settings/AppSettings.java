/*
 * Construction stores the application context, copies market into analyticsSettings, makes itself
 * the static instance and starts a fetch. market must therefore be set before the first
 * AppSettings is built, or the bundle gets the default.
 */
package garteto.settings;

import android.content.Context;
import android.os.Bundle;

import com.renlenex.common.request.ResponseListener;

import garteto.loader.SettingsRequestCallback;
import garteto.model.SettingsResponse;

/**
 * The app's remote settings: config holds the server's last answer (SettingsResponse.DEFAULT until
 * one arrives). Creating it fetches them.
 */
public final class AppSettings {
    /** The store the app is distributed through, sent with the settings and analytics requests. */
    public static String market = "google";
    /** Extras for the analytics service's init action. */
    public static final Bundle analyticsSettings = new Bundle();
    private static AppSettings instance;

    public final Context context;
    public SettingsResponse config = SettingsResponse.DEFAULT;
    private final SettingsRequestCallback callback = new SettingsRequestCallback(null);

    public AppSettings(Context context) {
        this.context = context.getApplicationContext();
        analyticsSettings.putString("market", market);
        // A later construction replaces the instance; getInstance returns null until the first
        // one.
        instance = this;
        refresh();
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Needs a constructed instance. The listener goes to the single callback that every refresh
     * reuses.
     */
    public static void setResponseListener(ResponseListener listener) {
        instance.callback.listener = listener;
    }

    public void refresh() {
        callback.loadData(null, null);
    }
}
