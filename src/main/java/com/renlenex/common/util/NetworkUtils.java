package com.renlenex.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtils {

    private static String networkType = "UNKNOWN";

    /**
     * Checks whether a network connection is available.
     */
    public static boolean isConnected(final Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * @return the stored network type
     */
    public static String getNetworkType() {
        return NetworkUtils.networkType;
    }

    /**
     * A null context or a missing ConnectivityManager gives false. The active network must be both
     * available and connected.
     */
    public static boolean isNetworkAvailable(final Context context) {
        boolean available = false;
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                available = (networkInfo != null) && networkInfo.isAvailable() && networkInfo.isConnected();
            }
        }
        return available;
    }

    /**
     * A null context throws here, because the lookup at the start is outside the try. Any
     * reflection failure returns false.
     */
    public static boolean isMobileDataEnabled(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileEnabled = false; // Assume disabled
        try {
            Class<?> cmClass = Class.forName(mgr.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileEnabled = (Boolean) method.invoke(mgr);
        } catch (Exception e) {
            // Some problem accessing private API
        }
        return mobileEnabled;
    }

    /**
     * Caller should take care of closing provided stream.
     *
     * @param url stream source provided
     * @return Input stream for provided url
     * @throws IOException e exception
     */
    public static InputStream openUrlStream(String url) throws IOException {
        // Only spaces are encoded, so "a b.jpg" becomes "a%20b.jpg" and other characters pass
        // through unchanged.
        String encodedUrl = (url != null && url.contains(" ")) ? url.replaceAll(" ", "%20") : url;

        URL aURL = new URL(encodedUrl);
        // The cast assumes an http or https URL.
        HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
        conn.setDoInput(true);
        // Connect timeout is 60 s and read timeout is 100 s.
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(100000);
        // This flag is static and applies to every HttpURLConnection in the process.
        HttpURLConnection.setFollowRedirects(true);
        conn.connect();
        // Error status codes make this call throw IOException.
        return conn.getInputStream();
    }
}
