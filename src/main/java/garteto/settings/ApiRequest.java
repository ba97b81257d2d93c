/*
 * Joins the Request base to RequestExecutor: each attempt builds the full URL for its base and
 * passes the shared config, the method and the reader on.
 */
package garteto.settings;

import com.renlenex.common.request.Request;

import java.io.IOException;

import garteto.net.RequestExecutor;
import garteto.reader.StreamReader;

/**
 * A request to the app's API server whose body is read by a StreamReader.
 *
 * @param <P> the deliverable model class
 */
public class ApiRequest<P> extends Request<P> {
    private final StreamReader reader;
    private final String method;

    public ApiRequest(String url, StreamReader reader, String method) {
        super(url);
        this.reader = reader;
        this.method = method;
    }

    /** Tries primaryUrl, then up to retryCount more times alternating with secondaryUrl. */
    @Override
    @SuppressWarnings("unchecked")
    public P execute() throws Exception {
        IOException failure = null;
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            // Odd attempts use secondaryUrl when it is set. With retryCount 2 the order is
            // primary, secondary, primary; with secondaryUrl null, all three go to primary.
            String base = attempt % 2 == 1 && secondaryUrl != null ? secondaryUrl : primaryUrl;
            try {
                return (P) RequestExecutor.getInstance().execute(config, buildUrl(base), method, reader);
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
