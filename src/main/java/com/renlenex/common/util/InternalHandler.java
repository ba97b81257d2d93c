/*
 * Dispatches messages carrying an AsyncTaskResult: what 1 passes the first data item to the task's
 * finish, what 2 calls its handleCancel, and other codes are ignored.
 */
package com.renlenex.common.util;

import android.os.Handler;
import android.os.Message;

public final class InternalHandler extends Handler {
    private InternalHandler() {
    }

    InternalHandler(byte unused) {
        this();
    }

    @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
    @Override
    public void handleMessage(Message msg) {
        AsyncTaskResult result = (AsyncTaskResult) msg.obj;
        switch (msg.what) {
            case 1:
                // There is only one result
                result.task.finish(result.data[0]);
                break;
            case 2:
                result.task.handleCancel();
                break;
        }
    }
}
