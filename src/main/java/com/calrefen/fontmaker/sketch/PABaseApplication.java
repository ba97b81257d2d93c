/*
 * Sets up the process at application start. Under the request executor's lock it sets the
 * executor's cache folder under external Android/data, takes its version code from package info,
 * falling back to 1 when lookup fails, and initializes it. It then creates AppSettings with a
 * response listener whose callbacks do nothing and starts analytics with AppSettings' analytics
 * settings. As the SettingsSource it hands out the AppSettings singleton.
 */
package com.calrefen.fontmaker.sketch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.renlenex.analytics.PAanalytics;
import com.renlenex.common.request.Request;
import com.renlenex.common.request.ResponseListener;
import garteto.debug.DebugConfig;
import garteto.source.SettingsSource;
import garteto.net.RequestExecutor;
import garteto.settings.AppSettings;

public class PABaseApplication extends MultiDexApplication implements SettingsSource {
    private static final String TAG = PABaseApplication.class.getSimpleName() + " - ";
    @Override
    public void onCreate() {
        super.onCreate();

        PackageInfo pi;

        RequestExecutor executor = RequestExecutor.getInstance();
        // The cache folder, version code and initialize all run under executor.lock, so code
        // synchronizing on the same lock sees them complete.
        synchronized (executor.lock) {
            RequestExecutor.cacheDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + getPackageName() + "/.cache/";
            try {
                pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                DebugConfig.log(RequestExecutor.TAG, "Got unexpected exception: " + e.getMessage());
                pi = null;
            }

            executor.versionCode = pi == null ? 1 : pi.versionCode;
            executor.initialize();
        }
        getApplicationContext();
        new AppSettings(this);
        AppSettings.setResponseListener(new ResponseListener() {
            @Override
            public final void onStart() {}
            @Override
            public final void onResponse(Object o, Request request) {}
            @Override
            public final void onError(Exception exception, Request request) {}
        });

        PAanalytics.INSTANCE.init(this, AppSettings.analyticsSettings, null);
        // Debug and direct-send modes are on only in debuggable builds.
        PAanalytics.INSTANCE.setAnalyticsDebugMode((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)), false);
        PAanalytics.INSTANCE.setDirectSendMode((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)), false);

        // Publishes the package name as a JVM system property, readable anywhere in the process
        // through System.getProperty.
        System.setProperty("packageName", getPackageName());
    }

    @Override
    public final AppSettings getSettings() {
        return AppSettings.getInstance();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

}
