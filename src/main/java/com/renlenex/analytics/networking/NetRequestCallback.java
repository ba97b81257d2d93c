/*
 * Receives the outcome of a NetService call together with the Request that produced it.
 */
package com.renlenex.analytics.networking;

public interface NetRequestCallback {
    void onSuccess(String response, Request request);

    void onFailure(Exception e, Request request);
}
