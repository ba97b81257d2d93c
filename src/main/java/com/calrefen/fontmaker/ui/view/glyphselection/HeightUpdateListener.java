/*
 * Writes each animated integer into the view's layout height and requests layout, so the view
 * resizes frame by frame while GlyphGrid animates it.
 */
package com.calrefen.fontmaker.ui.view.glyphselection;

import android.animation.ValueAnimator;
import android.view.View;

final class HeightUpdateListener
        implements ValueAnimator.AnimatorUpdateListener {
    private View view;

    HeightUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        view.getLayoutParams().height = value;
        view.requestLayout();
    }
}
