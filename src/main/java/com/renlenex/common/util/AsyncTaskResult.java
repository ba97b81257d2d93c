package com.renlenex.common.util;

/**
 * Pairs a task with the data posted from it to the main thread handler.
 */
public final class AsyncTaskResult<Data> {
    final ModernAsyncTask task;
    /**
     * Must hold at least one element when posted with what 1, because the handler reads data[0].
     */
    final Data[] data;

    public AsyncTaskResult(ModernAsyncTask task, Data... data) {
        this.task = task;
        this.data = data;
    }
}
