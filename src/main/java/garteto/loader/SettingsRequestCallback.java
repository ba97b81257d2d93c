/*
 * Fetches settings through SettingsClient, stores each successful SettingsResponse in AppSettings
 * and broadcasts "app.settings.received". Priority-2 requests get their own handling: a success
 * triggers a follow-up at priority 3, and a failure triggers one retry at priority 3.
 */
package garteto.loader;

import android.content.Intent;
import android.support.constraint.UiUtils;

import com.renlenex.common.exceptions.PAException;
import com.renlenex.common.request.BaseResponse;
import com.renlenex.common.request.Request;

import garteto.callback.BaseRequestCallback;
import garteto.debug.DebugConfig;
import garteto.model.SettingsResponse;
import garteto.net.RequestConfig;
import garteto.settings.AppSettings;
import garteto.settings.SettingsClient;

public final class SettingsRequestCallback extends BaseRequestCallback {
    private final boolean cacheEnabled;
    private final String sourceName;

    public SettingsRequestCallback(String src) {
        this.sourceName = src;
        this.cacheEnabled = true;
    }

    @Override
    public final void loadData(String testCase, UiUtils payload) {
        this.payload = payload;
        // Guards against duplicate requests: only a state of -1 (never asked, or reset for a
        // retry) or 1 (failed) starts a new fetch.
        if (this.state != 0 && this.state != 2) {
            this.state = 0;
            // sourceName is passed as the bundles argument, so SettingsClient sends it as the
            // "type" query parameter.
            SettingsClient.getInstance().requestSettings("com.palabs.fonty", AppSettings.market, this.sourceName, null, this, this.priority, true);
        }
    }

    @Override
    public final void onResponse(BaseResponse response, Request request) {
        handleSettings((SettingsResponse) response, request);
    }

    @Override
    public final void onResponse(Object response, Request request) {
        handleSettings((SettingsResponse) response, request);
    }

    private void handleSettings(SettingsResponse item, Request<SettingsResponse> request) {
        // Only status "success" is applied. Anything else goes to onError.
        if (item != null && !"error".equals(item.status) && "success".equals(item.status)) {
            AppSettings.getInstance().config = item;
            DebugConfig.log("Settings: ", item.toString());
            // A successful priority-2 response that is not yet marked finished requests the
            // settings again at priority 3.
            if (request.config.priority == 2 && !request.config.finished) {
                SettingsClient.getInstance().requestSettings("com.palabs.fonty", AppSettings.market, this.sourceName, null, this, 3, true);
            }
            super.onResponse(item, request);
            AppSettings appSettings = AppSettings.getInstance();
            Intent intent = new Intent("app.settings.received");
            // The broadcast goes out for every successful response, even one that super.onResponse
            // did not pass to the listener.
            appSettings.context.sendBroadcast(intent);
        } else {
            // A null body or any status but "success" fails the request, as the base class does, so
            // the state leaves in-flight (loadData may ask again) and the listener hears of it.
            onError(item == null ? new PAException("-1", "Result object is null", "")
                    : new PAException(item.status, item.message, item.reason), request);
        }
    }

    @Override
    public final void onError(Exception exception, Request request) {
        RequestConfig requestConfig = request.config;
        // A priority-2 failure is kept from the listener. State -1 lets retry pass the guard in
        // loadData. Priority drops to 3 for that call only, then is set to 2 whatever it held
        // before.
        if (requestConfig.priority == 2) {
            this.state = -1;
            this.priority = 3;
            retry();
            this.priority = 2;
            return;
        }
        super.onError(exception, request);
    }
}
