/*
 * Measures OkHttp calls and reports them to PAanalytics. intercept skips the analytics upload URL
 * and only-if-cached requests, tags requests to the Constants host with a random Ray-Id, and times
 * each call from just before proceed. A socket timeout is logged at once as a NetRequest and
 * rethrown. A completed response gets its body wrapped in LoggingResponseBody along with its code,
 * protocol, content type, start time and id, plus copies of headers and bodies made by the getData
 * overloads when in debug mode.
 */
package com.renlenex.analytics;

import com.renlenex.analytics.data.NetRequest;
import com.renlenex.analytics.data.NetRequestDebug;
import com.renlenex.analytics.networking.LoggingResponseBody;
import com.renlenex.analytics.services.PAanalyticsService;
import com.renlenex.analytics.util.AnalyticsUtils;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Interceptor for collecting information about network requests with okhttp client.
 */
public class OkHttpNetworkPerformanceInterceptor implements Interceptor {

    private static final String TAG = OkHttpNetworkPerformanceInterceptor.class.getSimpleName();

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * This field is static, so one value is shared by every instance. It is read from the setting
     * when the class loads, and each constructor or setDebugMode call overwrites it for all
     * interceptors.
     */
    private static boolean debugMode = PAanalytics.INSTANCE.isNetworkMonitoringDebugMode();

    /**
     * Public constructor, sets debug mode from the network monitoring debug mode setting.
     */
    public OkHttpNetworkPerformanceInterceptor() {
        setDebugMode(PAanalytics.INSTANCE.isNetworkMonitoringDebugMode());
    }

    /**
     * Sets debug mode.
     * @param debugMode debug mode.
     */
    public static void setDebugMode(boolean debugMode) {
        OkHttpNetworkPerformanceInterceptor.debugMode = debugMode;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        String url = request.url().toString();

        Response response;

        // The exact match on the analytics endpoint means the library's own upload is never
        // measured.
        if (url.equals(PAanalyticsService.getAnalyticsNetUrl())
                || request.cacheControl().onlyIfCached()) {
            response = chain.proceed(request);
        } else {
        
            // Stays null for other hosts, so their NetRequest and LoggingResponseBody receive no
            // id.
            UUID uuid = null;
            if (url.contains(Constants.URL_RENLENEX_COM)) {
                uuid = UUID.randomUUID();
                requestBuilder.addHeader(Constants.HEADER_RAY_ID, uuid.toString());
            }

            long startTime = System.currentTimeMillis();

            try {
                Request newRequest = requestBuilder.build();
                response = chain.proceed(newRequest);
            } catch (SocketTimeoutException e) {
                long timeElapsed = System.currentTimeMillis() - startTime;

                NetRequest netRequest = new NetRequest(uuid, timeElapsed, url);
                PAanalytics.INSTANCE.logRequest(netRequest);

                throw e;
            }

            int responseCode = response.code();
            float responseProtocol = getResponseProtocol(response.protocol());
            String contentType = response.headers().get(Constants.HEADER_CONTENT_TYPE);
            NetRequestDebug originalRequestDebug = null;
            NetRequestDebug responseDebug = null;

            if (debugMode) {
                // Uses the original request, not newRequest, so the recorded headers never include
                // the Ray-Id added above.
                originalRequestDebug = getData(request);
                responseDebug = getData(response);
            }

            response = response.newBuilder()
                    .body(new LoggingResponseBody(response.body(),
                            url,
                            responseCode,
                            contentType,
                            responseProtocol,
                            startTime,
                            uuid,
                            debugMode,
                            originalRequestDebug,
                            responseDebug))
                    .build();
        }

        return response;

    }

    /**
     * Maps the protocol to a number. The default branch keeps only digits, and dots that are
     * followed by a digit, so a protocol whose string is "spdy/3.1" yields 3.1f.
     */
    private float getResponseProtocol(Protocol responseProtocol) {
        float protocol;
        switch (responseProtocol) {
            case HTTP_1_0:
                protocol = 1.0f;
                break;
            case HTTP_1_1:
                protocol = 1.1f;
                break;
            case HTTP_2:
                protocol = 2.0f;
                break;
            default:
                protocol = Float.valueOf(responseProtocol.toString().replaceAll("[^\\d.]+|\\.(?!\\d)", ""));
                break;
        }
        return protocol;
    }

    /**
     * A header name that repeats in the response keeps only its last value in the map. The body is
     * recorded as "" when it looks binary or when reading fails.
     */
    private NetRequestDebug getData(Response response) {
        Map<String, String> hashMapHeaders = new HashMap<>();

        // Responses
        Headers responseHeaders = response.headers();
        for (int i = 0, count = responseHeaders.size(); i < count; i++) {
            hashMapHeaders.put(responseHeaders.name(i), responseHeaders.value(i));
        }
        String body = "";

        ResponseBody responseBody = response.body();
        BufferedSource source;
        try {
            // Pulls the whole body into the source's buffer without consuming it, so the wrapped
            // body read later still gets every byte. A large body is held fully in memory.
            source = responseBody.source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }

            // Bodies that look binary are recorded with an empty string. A clone is read, so the
            // buffered bytes stay for the caller.
            if (isPlaintext(buffer)) {
                body = buffer.clone().readByteString().string(charset);
            }
        } catch (IOException e) {
            AnalyticsUtils.logger(TAG, e.getLocalizedMessage());
        }

        return new NetRequestDebug(hashMapHeaders, body);
    }

    /**
     * Decodes at most 16 code points from the first 64 bytes, and any control character other than
     * whitespace marks the data as binary. A body starting with byte 0x00 gives false, while an
     * empty buffer gives true because the loop stops at once. A multi-byte character cut off at
     * byte 64 also gives false.
     */
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private NetRequestDebug getData(Request request) {
        Map<String, String> hashMapHeaders = new HashMap<>();

        // Original request
        Headers originalRequestHeaders = request.headers();
        for (int i = 0, count = originalRequestHeaders.size(); i < count; i++) {
            hashMapHeaders.put(originalRequestHeaders.name(i), originalRequestHeaders.value(i));
        }

        NetRequestDebug netRequestDebug;
        // The request body is written into a separate buffer and read as UTF-8 whatever its
        // declared charset. If writeTo fails, whatever was written before the failure is kept. A
        // missing body is recorded as null, unlike the empty string used for responses.
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            try {
                request.body().writeTo(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            netRequestDebug = new NetRequestDebug(hashMapHeaders, buffer.readUtf8());
        } else {
            netRequestDebug = new NetRequestDebug(hashMapHeaders, null);
        }

        return netRequestDebug;
    }
}
