/*
 * Holds one OkHttpClient and uses it to send JSON POSTs and plain GETs asynchronously. The client
 * has performance and analytics interceptors, no retries on connection failure, and one-minute
 * connect, read and write timeouts. init must run before getInstance, which otherwise logs and
 * returns null; a later init replaces the instance. Each request method builds an OkHttp request
 * from a Request and enqueues it. On completion a successful body is read as text and passed to
 * postSuccess, while network errors, body read errors and non-2xx statuses go to postFail. Both
 * helpers do nothing when the callback is null, so callers that don't need the result pass null.
 */
package com.renlenex.analytics.networking;

import android.content.Context;

import com.google.gson.Gson;
import com.renlenex.analytics.AnalyticsInterceptor;
import com.renlenex.analytics.OkHttpNetworkPerformanceInterceptor;
import com.renlenex.analytics.util.AnalyticsUtils;
import com.renlenex.analytics.util.DefaultGsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class NetService {
    private static final String TAG = NetService.class.getSimpleName();
    private static NetService INSTANCE;
    private OkHttpClient client;
    Gson gson;

    public static NetService getInstance() {
        if (INSTANCE == null) {
            AnalyticsUtils.logger(TAG, "NetService is not initialized!!");
            return null;
        }
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE = new NetService(context);
    }

    private NetService(Context context) {
        this.client = new OkHttpClient.Builder()
                .addInterceptor(new OkHttpNetworkPerformanceInterceptor())
                .addInterceptor(new AnalyticsInterceptor(context))
                .retryOnConnectionFailure(false)
                .connectTimeout(1L, TimeUnit.MINUTES)
                .readTimeout(1L, TimeUnit.MINUTES)
                .writeTimeout(1L, TimeUnit.MINUTES)
                .build();

        this.gson = DefaultGsonBuilder.getDefaultGson();
    }

    public void doPostRequest(Request request, NetRequestCallback callback) {
        if (request == null)
            return;
        String url = request.getUrl();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(url)
                .cacheControl(CacheControl.FORCE_NETWORK);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // The body object is serialized with Gson and sent as UTF-8 JSON; a null body serializes
        // to the literal null.
        RequestBody body = RequestBody.create(mediaType, gson.toJson(request.getBodyParam()));
        builder.post(body);

        okhttp3.Request okHttpRequest = builder.build();
        // The anonymous Callback runs on OkHttp's dispatcher thread, not on the caller's thread.
        client.newCall(okHttpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                postFail(callback, e, request);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = null;
                    try {
                        body = response.body();
                        // string() reads the whole body into memory; the finally block closes the
                        // body after both success and a read failure.
                        String bodyAsString = body.string();
                        // Encoding the text as a JSON string literal and decoding it back yields
                        // the same text, so callbacks receive the body as the server sent it.
                        String jsonResponse = gson.toJson(bodyAsString);
                        String convertedResponse = gson.fromJson(jsonResponse, String.class);
                        postSuccess(callback, convertedResponse, request);
                    } catch (IOException e) {
                        postFail(callback, e, request);
                    } finally {
                        if (body != null) {
                            body.close();
                        }
                    }

                } else {
                    // Non-2xx responses are closed and reported as failures carrying the status
                    // code.
                    response.close();
                    postFail(callback, new Exception("response is not successful code :" + response.code()),
                            request);
                }
            }
        });
    }

    /**
     * Handles completion the same way as doPostRequest but sends no body.
     */
    public void doGetRequest(Request request, NetRequestCallback callback) {
        if (request == null)
            return;
        String url = request.getUrl();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(url);
        // GETs keep OkHttp's default cache behaviour, unlike POSTs.
        builder.get();
        okhttp3.Request okHttpRequest = builder.build();
        client.newCall(okHttpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                postFail(callback, e, request);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = null;
                    try {
                        body = response.body();
                        String bodyAsString = body.string();
                        String jsonResponse = gson.toJson(bodyAsString);
                        String convertedResponse = gson.fromJson(jsonResponse, String.class);
                        postSuccess(callback, convertedResponse, request);
                    } catch (IOException e) {
                        postFail(callback, e, request);
                    } finally {
                        if (body != null) {
                            body.close();
                        }
                    }

                } else {
                    // The status code stays readable after close, since close releases only the
                    // body.
                    response.close();
                    postFail(callback, new Exception("response is not successful code :" + response.code()),
                            request);
                }
            }
        });
    }


    /**
     * Package-visible and final; with a null callback the failure is dropped without any trace.
     */
    final void postFail(final NetRequestCallback callback, final Exception error, final Request request) {
        if (callback != null) {
            callback.onFailure(error, request);
        }
    }

    final void postSuccess(final NetRequestCallback callback, final String response, final Request request) {
        if (callback != null) {
            callback.onSuccess(response, request);
        }
    }
}
