/*
 * Lazily created singleton that builds GET requests for the settings endpoint and hands them to
 * RequestManager. Before enqueueing, it looks up a cached response for the same URL and delivers
 * it to the listener at once. A listener can therefore hear a cached result first and then the
 * network one.
 */
package garteto.settings;

import android.content.pm.PackageManager;

import com.renlenex.common.request.Request;
import com.renlenex.common.request.RequestManager;
import com.renlenex.common.request.ResponseListener;

import garteto.model.SettingsResponse;
import garteto.net.RequestExecutor;
import garteto.deserializer.JsonDeserializer;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

public final class SettingsClient {
    private static SettingsClient instance;
    private String apiUrl;
    private String baseUrl;

    private SettingsClient(String baseUrl) {
        this.baseUrl = baseUrl;
        this.apiUrl = this.baseUrl;
    }

    public static SettingsClient getInstance() {
        if (instance == null) {
            // The server base comes from the "server.url" system property, or a fixed default,
            // plus a trailing slash that the "settings" path relies on. First use needs
            // AppSettings.getInstance().context to be set.
            instance = new SettingsClient(System.getProperty("server.url", "https://api.photo-editor.example") + "/");
            try {
                String versionCode = String.valueOf(AppSettings.getInstance().context.getPackageManager().getPackageInfo(AppSettings.getInstance().context.getPackageName(), PackageManager.GET_META_DATA).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public final int requestSettings(String packageName, String source, String bundles, String testCase, ResponseListener<SettingsResponse> responseListener, int priority, boolean isSync) {
        Request request = new ApiRequest<>(this.baseUrl + "settings", new JsonDeserializer(SettingsResponse.class), "GET");
        request.addParam("app", packageName);
        request.addParam("market", source);
        request.config.cacheConfig.cacheValidPeriod = 0;
        request.config.priority = priority;
        if (bundles != null) {
            request.addParam("type", bundles);
        }
        if (isSync) {
            request.addParam("onAppStartup", "true");
        }
        request.primaryUrl = this.baseUrl + "settings";
        // apiUrl is set from baseUrl in the constructor, so both URLs are the same.
        request.secondaryUrl = this.apiUrl + "settings";
        request.retryCount = 5;
        // With no listener nothing is enqueued, but a request id is still returned.
        if (responseListener != null) {
            if (request.config != null) {
                try {
                    request.config.setUrl(request.buildUrl());
                } catch (MalformedURLException | UnsupportedEncodingException e) {
                    // If the URL cannot be built, the cache lookup is skipped and the request is
                    // enqueued anyway.
                    RequestManager.getInstance().enqueue(request, testCase, responseListener);
                    return request.id;
                }
                Object cachedResponse = RequestExecutor.getInstance().getCachedResponse(request.config);
                if (cachedResponse != null) {
                    ((ResponseListener) responseListener).onResponse(cachedResponse, request);
                }
            }
            RequestManager.getInstance().enqueue(request, testCase, responseListener);
        }
        return request.id;
    }
}
