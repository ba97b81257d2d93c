/*
 * Adds an install-date header to OkHttp requests whose URL contains the host constant from
 * Constants. The value is the app's first-install time, read once in the constructor. Other
 * requests pass through unchanged, and so does every request when that time could not be read.
 */
package com.renlenex.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renlenex.analytics.util.AnalyticsUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Class for intercept and add header "install-date" to requests
 */
public class AnalyticsInterceptor implements Interceptor {

    private final String TAG = AnalyticsInterceptor.class.getSimpleName();

    /**
     * Milliseconds since the epoch. It stays null if the package lookup fails, which turns the
     * header off for every request.
     */
    private Long installDate;

    public AnalyticsInterceptor(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            installDate = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            AnalyticsUtils.logger(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        Response response;

        String url = request.url().toString();
        // This is a substring match on the full URL string, so the host constant also matches when
        // it appears in a path or query.
        if (url.contains(Constants.URL_RENLENEX_COM)) {
            if (installDate != null) {
                requestBuilder.addHeader(Constants.HEADER_INSTALL_DATE, String.valueOf(installDate));
                request = requestBuilder.build();
                response = chain.proceed(request);
            } else {
                response = chain.proceed(request);
            }
        } else {
            response = chain.proceed(request);
        }

        return response;
    }
}
