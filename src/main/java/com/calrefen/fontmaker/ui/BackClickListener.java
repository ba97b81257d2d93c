/*
 * Click handler that records a back-press analytics event and then passes the tap on to the held
 * activity's own back handling.
 */
package com.calrefen.fontmaker.ui;

import android.app.Activity;
import android.view.View;

import garteto.analytics.Analytics;

public final class BackClickListener implements View.OnClickListener {

    private Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        Analytics.track(Analytics.BACK_PRESSED);
        this.activity.onBackPressed();
    }
}
