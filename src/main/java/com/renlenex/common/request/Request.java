/*
 * Subclasses supply execute(). The base keeps the query parameters in insertion order and joins
 * them onto whichever base URL an attempt uses, so primaryUrl and secondaryUrl get the same
 * parameters. A subclass such as ApiRequest passes config on to RequestExecutor, and id numbers
 * requests in creation order.
 */
package com.renlenex.common.request;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import garteto.net.RequestConfig;

/**
 * A server request with its query parameters; execute() runs it and returns the deliverable.
 * It is tried on primaryUrl, then retryCount more times, alternating with secondaryUrl.
 *
 * @param <P> the deliverable model class
 */
public abstract class Request<P> {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /**
     * Unique within the process even across threads; the shared counter starts at 0, so the first
     * request gets 1.
     */
    public final int id = NEXT_ID.incrementAndGet();
    public final RequestConfig config = new RequestConfig();
    /**
     * primaryUrl starts as the constructor's url and secondaryUrl as null, so until they are
     * changed ApiRequest sends every attempt to url.
     */
    public String primaryUrl;
    public String secondaryUrl;
    public int retryCount;
    protected final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
        this.primaryUrl = url;
    }

    /**
     * A repeated key replaces the earlier value but keeps its first position; a null value is sent
     * as the text "null".
     */
    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public String buildUrl() throws MalformedURLException, UnsupportedEncodingException {
        return buildUrl(primaryUrl);
    }

    protected String buildUrl(String base) throws MalformedURLException, UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder(base);
        String delimiter = base.contains("?") ? "&" : "?";
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.append(delimiter).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            delimiter = "&";
        }
        return new URL(builder.toString()).toString();
    }

    public abstract P execute() throws Exception;
}
