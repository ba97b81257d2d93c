/*
 * Commits the paste view for its target on a double tap and logs it. onDown claims every down
 * event, so a caller returning the detector's result keeps receiving the rest of the gesture.
 */
package com.calrefen.fontmaker.sp.view;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class SpDoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    private SpView view;
    private View target;

    SpDoubleTapListener(SpView view, View target) {
        super ();
        this.view = view;
        this.target = target;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        view.commitPasteView (target);

        Log.i ("SMAIN", "DOUBLE TAP ===================");
        return true;
    }
}
