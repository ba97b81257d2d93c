/*
 * Animator callbacks that feed the hint animation into a FontyKeyboardView. Each update stores the
 * animated integer in shakeOffset and invalidates the view, while start, repeat and end events
 * switch the phase fields that onDraw reads.
 */
package com.calrefen.fontmaker.ui.view.input;

import android.animation.Animator;
import android.animation.ValueAnimator;

final class ShakeListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    /**
     * Must be set before any animator using this listener starts.
     */
    FontyKeyboardView view;

    @Override
    public final void onAnimationStart(Animator animation) {
        // The Y animator's start switches onDraw from the rotating hand to the touch icon.
        if (animation == view.shakeYAnimator) {
            view.shakePhase = 2;
            view.shakeRepeatPhase = 1;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.shakeRepeatPhase = 0;
        view.circleRadius = 1000;
        view.invalidate();

        view.shakeRepeats--;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        // Flipping on each repeat means onDraw starts a new circle only on every other repeat.
        view.shakeRepeatPhase = view.shakeRepeatPhase == 0 ? 1 : 0;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires the animator to produce Integer values.
        view.shakeOffset = (Integer) animation.getAnimatedValue();

        view.invalidate();
    }
}
