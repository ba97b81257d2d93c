/*
 * A process-wide singleton guarded by lock. The client, the answers and their times are only
 * touched while holding it, but the network call and the body parsing run outside it, so other
 * threads can read the cache meanwhile. A config is linked to its answer by the url that execute
 * records in it, so getCachedResponse finds nothing for a config that has never completed.
 */
package garteto.net;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import garteto.reader.StreamReader;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs the app's server requests over one OkHttp client (HTTP cache in cacheDir) and keeps each
 * answer, so getCachedResponse can serve it again within the request's cacheValidPeriod.
 */
public final class RequestExecutor {
    public static final String TAG = RequestExecutor.class.getSimpleName();
    /**
     * Must be set before the first initialize to get a 10 MiB on-disk HTTP cache; if it is null,
     * the client has no cache.
     */
    public static String cacheDir;
    private static final RequestExecutor INSTANCE = new RequestExecutor();

    public final Object lock = new Object();
    public int versionCode;
    private OkHttpClient client;
    private final Map<String, Object> answers = new HashMap<>();
    private final Map<String, Long> answerTimes = new HashMap<>();

    public static RequestExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new client on every call. execute calls it lazily when none exists; the nested
     * synchronized is harmless because Java monitors are reentrant.
     */
    public void initialize() {
        synchronized (lock) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (cacheDir != null) {
                builder.cache(new Cache(new File(cacheDir), 10L * 1024 * 1024));
            }
            client = builder.build();
        }
    }

    public Object getCachedResponse(RequestConfig config) {
        synchronized (lock) {
            Long time = answerTimes.get(config.url);
            // An answer expires once its age reaches cacheValidPeriod. With 60000 ms, an answer
            // stored 30 s ago is returned and one stored 60 s ago is not; a period of 0 always
            // gives null.
            if (time == null || System.currentTimeMillis() - time >= config.cacheConfig.cacheValidPeriod) {
                return null;
            }
            return answers.get(config.url);
        }
    }

    /** Fetches url with method (GET, or POST with an empty body), reads the body with reader and keeps the answer. */
    public Object execute(RequestConfig config, String url, String method, StreamReader reader) throws Exception {
        OkHttpClient httpClient;
        synchronized (lock) {
            if (client == null) {
                initialize();
            }
            httpClient = client;
        }
        Request request = new Request.Builder().url(url)
                .method(method, "POST".equals(method) ? RequestBody.create(null, new byte[0]) : null)
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            // A non-2xx status throws IOException, which ApiRequest retries; try-with-resources
            // closes the response in every case.
            if (!response.isSuccessful()) {
                throw new IOException("response is not successful code :" + response.code());
            }
            Object answer = reader.deserialize(response.body().byteStream());
            // Each url keeps only its latest answer and time, and finished is set only on success.
            synchronized (lock) {
                config.setUrl(url);
                answers.put(url, answer);
                answerTimes.put(url, System.currentTimeMillis());
                config.finished = true;
            }
            return answer;
        }
    }
}
