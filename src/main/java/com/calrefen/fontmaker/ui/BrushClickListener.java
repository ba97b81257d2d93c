/*
 * Handles taps on the brush radio, sharing brushBar with the eraser and logging each tap that
 * leaves the bar visible.
 */
package com.calrefen.fontmaker.ui;

import android.view.View;
import android.widget.RadioGroup;

import garteto.analytics.Analytics;

/**
 * Brush click checks the radio, then cycles the brush bar: GONE or VISIBLE become INVISIBLE, and
 * INVISIBLE becomes VISIBLE.
 */
final class BrushClickListener implements View.OnClickListener {
    private EditorFragment fragment;

    BrushClickListener(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        ((RadioGroup) v.getParent()).check(v.getId());
        int visibility = fragment.brushBar.getVisibility();
        // Starting from GONE, taps give INVISIBLE, then VISIBLE, then INVISIBLE again.
        fragment.brushBar.setVisibility(visibility == View.GONE ? View.INVISIBLE : visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        // Read back after the change, so only a tap that ends in VISIBLE is tracked.
        if (fragment.brushBar.getVisibility() == View.VISIBLE) {
            Analytics.track(Analytics.BRUSH_BAR);
        }
    }
}
