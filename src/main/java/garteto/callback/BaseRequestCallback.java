/*
 * Turns responses into success or failure and relays each outcome to an optional listener. The
 * state field tracks the request: -1 before any, 1 after an error, 2 after the first success, and
 * subclasses set 0 while one runs.
 */
package garteto.callback;

import android.support.constraint.UiUtils;

import com.renlenex.common.exceptions.PAException;
import com.renlenex.common.request.BaseResponse;
import com.renlenex.common.request.Request;
import com.renlenex.common.request.ResponseListener;

import garteto.debug.DebugConfig;

public abstract class BaseRequestCallback<T extends UiUtils, P extends BaseResponse> implements ResponseListener<P> {
    public ResponseListener<P> listener;
    protected T payload;
    protected int state = -1;
    protected int priority = 4;

    @Override
    public final void onStart() {
    }

    public final void lowerPriority() {
        this.priority = 3;
    }

    public abstract void loadData(String testCase, T payload);

    public final void retry() {
        loadData(null, this.payload);
    }

    @Override
    public void onResponse(P item, Request<P> request) {
        // A null body or status "error" counts as a failure, and a null body gets code "-1"
        // because it carries no status of its own.
        if (item == null || "error".equals(item.status)) {
            if (item != null) {
                if ("user_not_found".equals(item.reason)) {
                    DebugConfig.log("Net Error", "User Not Found");
                }
                onError(new PAException(item.status, item.message, item.reason), request);
                return;
            }
            onError(new PAException("-1", "Result object is null", ""), request);
            return;
        }
        // Only the first success reaches the listener; later ones, such as a network reply after a
        // cached one, stop here.
        if (this.state != 2) {
            this.state = 2;
            if (this.listener != null) {
                this.listener.onResponse(item, request);
            }
        }
    }

    @Override
    public void onError(Exception e, Request<P> request) {
        this.state = 1;
        if (this.listener != null) {
            this.listener.onError(e, request);
        }
    }
}
