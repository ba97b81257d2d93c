/*
 * Runs a Request through BaseAsyncTask. doInBackground executes it and stores any exception
 * instead of throwing. On completion or cancellation the owning RequestCallback is told first,
 * then the listener gets onSuccess, onFailure or onCancel.
 */
package com.renlenex.common.request;

import com.renlenex.common.util.BaseAsyncTask;

/**
 * Runs a {@link Request} in the background and reports its outcome
 * to its {@link ResponseListener}.
 *
 * @param <T> the deliverable model class
 */
public final class RequestTask<T> extends BaseAsyncTask<Void, Integer, T> {
    private final Request<T> request;
    private final ResponseListener<T> callback;
    private Exception exception = null;
    final String tag;
    private RequestCallback owner;
    public boolean fromCache = false;

    @Override
    protected final void onPreExecute() {
    }

    public RequestTask(RequestCallback owner, String tag, Request<T> request, ResponseListener<T> callback) {
        super();
        this.owner = owner;
        this.tag = tag;
        this.request = request;
        this.callback = callback;
    }

    private T runRequest() {
        T result = null;
        try {
            // Links the request back to this task before it runs, so the request can reach the
            // task while executing.
            request.task = this;
            result = request.execute();
        } catch (Exception e) {
            exception = e;
        }
        return result;
    }

    @Override
    protected final T doInBackground() {
        return runRequest();
    }

    @Override
    protected final void onPostExecute(T result) {
        owner.onTaskFinished(request, this);
        // A cancelled task reports nothing here. A stored exception selects onFailure; otherwise
        // onSuccess gets the result, which may be null.
        if (!isCancelled()) {
            if (callback != null) {
                if (exception != null) {
                    callback.onFailure(exception, request);
                } else {
                    callback.onSuccess(result, request);
                }
            }
        }
    }

    @Override
    protected final void onCancelled(T result) {
        // The owner is released on cancellation too, matching onPostExecute.
        owner.onTaskFinished(request, this);
        if (callback != null) {
            callback.onCancel();
        }
    }
}
