/*
 * A Callable that carries a params array for the work it computes.
 */
package com.renlenex.common.util;

import java.util.concurrent.Callable;

abstract class TaskCallable<Params, Result> implements Callable<Result> {
    Params[] params;

    private TaskCallable() {
    }

    TaskCallable(byte unused) {
        this();
    }
}
