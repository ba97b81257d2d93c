/*
 * Holds the raw headers and body of a request or response; Gson writes them as "headers" and
 * "body", and Serializable lets it go through Java serialization.
 */
package com.renlenex.analytics.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * Headers and body of a monitored request or response, kept when network monitoring debug mode is on.
 */
public class NetRequestDebug implements Serializable {
    @SerializedName("headers")
    private Map<String, String> headers;
    @SerializedName("body")
    private String body;

    public NetRequestDebug(Map<String, String> headers, String body) {
        this.headers = headers;
        this.body = body;
    }
}
