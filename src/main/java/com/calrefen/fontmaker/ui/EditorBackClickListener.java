/*
 * Back button of the editor's toolbar, handing the press to the activity's back handling.
 */
package com.calrefen.fontmaker.ui;

import android.view.View;

import garteto.analytics.Analytics;

/**
 * Toolbar back: the tooltip is always dismissed, but back is ignored while a touch is in progress.
 */
final class EditorBackClickListener implements View.OnClickListener {
    private EditorFragment fragment;

    EditorBackClickListener(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.dismissPasteTooltip();
        // touchActive comes from drawingView, so a tap made while a touch is under way is dropped
        // and has to be repeated.
        if (!fragment.drawingView.touchActive) {
            Analytics.track(Analytics.BACK);
            fragment.getActivity().onBackPressed();
        }
    }
}
