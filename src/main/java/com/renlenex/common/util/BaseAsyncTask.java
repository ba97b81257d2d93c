package com.renlenex.common.util;

/**
 * Base type for {@link ModernAsyncTask} subclasses.
 *
 * @param <Params>   the type of the parameters sent to the task upon
 *                   execution.
 * @param <Progress> the type of the progress units published during
 *                   the background computation.
 * @param <Result>   the type of the result of the background
 *                   computation.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends ModernAsyncTask<Params, Progress, Result> {
}
