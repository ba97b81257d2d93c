/*
 * Callers take the shared instance from getInstance and call enqueue. onStart runs at once on the
 * caller's thread, execute runs on the single worker thread, and deliver posts the outcome to the
 * main looper. Because there is one worker, a slow request delays every request queued after it.
 */
package com.renlenex.common.request;

import android.os.Handler;
import android.os.Looper;

import garteto.debug.DebugConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests one after another on a background thread and reports to their listeners on the
 * main thread.
 */
public final class RequestManager {
    private static RequestManager instance;
    /**
     * A single thread, so requests execute one at a time in enqueue order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /** tag is the caller's label for the request, written to the debug log; listener may be null. */
    public <P> void enqueue(final Request<P> request, final String tag, final ResponseListener<P> listener) {
        if (listener != null) {
            listener.onStart();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Exactly one of result or error is passed on. A request that returns null without
                // throwing is reported through onResponse with null.
                P result = null;
                Exception error = null;
                try {
                    result = request.execute();
                } catch (Exception e) {
                    // Logged only while DebugConfig.enabled is set; the exception still reaches
                    // the listener.
                    DebugConfig.log("Request %s failed: %s", tag, e);
                    error = e;
                }
                deliver(request, listener, result, error);
            }
        });
    }

    private <P> void deliver(final Request<P> request, final ResponseListener<P> listener, final P result,
                             final Exception error) {
        // Without a listener the outcome is dropped, but the request has still run.
        if (listener == null) {
            return;
        }
        // A new Handler on the main looper for each delivery, so listener callbacks may touch
        // views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error, request);
                } else {
                    listener.onResponse(result, request);
                }
            }
        });
    }
}
