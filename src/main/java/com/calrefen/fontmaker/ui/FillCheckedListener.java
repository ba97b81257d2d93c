/*
 * Fill toggle listener that sets the drawing view's fill mode and leaves select mode when fill
 * turns on.
 */
package com.calrefen.fontmaker.ui;

import android.widget.CompoundButton;

import garteto.analytics.Analytics;

/**
 * Fill mode is 1 while checked and 0 otherwise. Checking fill also ends any selection.
 */
final class FillCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private EditorFragment fragment;

    FillCheckedListener(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            fragment.drawingView.setFillMode(1);
            fragment.drawingView.setEnabled(true);
            // Fill and select cannot both be on: checking fill unchecks select.
            fragment.selectToggle.setChecked(false);
            fragment.resetSelection();
            Analytics.track(Analytics.FILL_MODE);
        } else {
            // Unchecking only resets the mode; drawing stays enabled.
            fragment.drawingView.setFillMode(0);
        }
    }
}
