/*
 * Forwards every touch on a language row to the owner's gesture detector and returns that
 * detector's result as whether the touch was consumed.
 */
package com.calrefen.fontmaker.sp.view;

import android.view.MotionEvent;
import android.view.View;

final class ItemTouchListener implements View.OnTouchListener {

    private LanguageAdapter adapter;

    ItemTouchListener(LanguageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return adapter.owner.gestureDetector.onTouchEvent (motionEvent);
    }
}
