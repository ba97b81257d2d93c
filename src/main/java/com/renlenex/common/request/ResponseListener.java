/*
 * RequestManager calls onStart on the enqueuing thread, then exactly one of onResponse or onError.
 */
package com.renlenex.common.request;

/**
 * Told when a request is handed to the RequestManager, and then of its result or its error (on the
 * main thread).
 *
 * @param <P> the deliverable model class
 */
public interface ResponseListener<P> {
    void onStart();

    void onResponse(P response, Request<P> request);

    void onError(Exception exception, Request<P> request);
}
