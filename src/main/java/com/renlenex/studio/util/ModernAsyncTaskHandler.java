/*
 * Routes messages from background tasks on this handler's thread. A what of 1 passes the first
 * result value to the task's finish, 2 triggers a progress message, and other codes are ignored.
 */
package com.renlenex.studio.util;

import android.os.Handler;
import android.os.Message;

import garteto.async.AsyncTaskResult;

final class ModernAsyncTaskHandler extends Handler {
    private ModernAsyncTaskHandler() {
    }

    ModernAsyncTaskHandler(byte unused) {
        this();
    }

    @Override
    public final void handleMessage(Message message) {
        AsyncTaskResult result = (AsyncTaskResult)message.obj;
        switch (message.what) {
            case 1:
                // The sender must place the result at data[0].
                result.task.finish(result.data[0]);
                break;
            case 2:
                ModernAsyncTask.onProgressMessage();
                break;
            default:
                break;
        }
    }
}
