/*
 * Runs the keyboard view's hint animation, keeping its animators, set and listener as fields on
 * FontyKeyboardView so StopShakeRunnable can end the same objects. StopShakeRunnable detaches the
 * listener, which is why each run attaches it again.
 */
package com.calrefen.fontmaker.ui.view.input;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Starts the F2 hint: a hand shake (-30..30, five 300 ms passes), then a touch bounce (45..-10,
 * six 1 s passes). It does nothing when F2 is disabled or no repeats remain. Animators are built
 * once and reused, and listeners are added on every run.
 */
public final class StartShakeRunnable implements Runnable {
    private FontyKeyboardView view;

    public StartShakeRunnable(FontyKeyboardView kb) {
        view = kb;
    }

    @Override
    public final void run() {
        if (view.f2Enabled && view.shakeRepeats > 0) {

            if (view.shakeXAnimator == null) {
                view.shakeXAnimator = ValueAnimator.ofInt(-30, 30);
                view.shakeXAnimator.setInterpolator(new LinearInterpolator());
                view.shakeXAnimator.setDuration(300);
                // With REVERSE, the five passes go -30 to 30, back, and so on, ending at 30 after
                // 5 × 300 ms = 1.5 s, when the bounce begins.
                view.shakeXAnimator.setRepeatCount(4);
                view.shakeXAnimator.setRepeatMode(ValueAnimator.REVERSE);

                view.shakeYAnimator = ValueAnimator.ofInt(45, -10);
                view.shakeYAnimator.setInterpolator(new LinearInterpolator());
                view.shakeYAnimator.setDuration(1000);
                // Six reversing passes of 1 s each take 6 s and end back at 45.
                view.shakeYAnimator.setRepeatCount(5);
                view.shakeYAnimator.setRepeatMode(ValueAnimator.REVERSE);

                view.shakeSet = new AnimatorSet();
                // playSequentially starts the bounce only after the shake has finished.
                view.shakeSet.playSequentially(view.shakeXAnimator, view.shakeYAnimator);
            }
            if (view.shakeListener == null) {
                view.shakeListener = new ShakeListener();
            }
            // Set again on every run because StopShakeRunnable clears it.
            view.shakeListener.view = view;
            view.shakePhase = 1;
            view.shakeXAnimator.addUpdateListener(view.shakeListener);
            view.shakeYAnimator.addUpdateListener(view.shakeListener);
            view.shakeYAnimator.addListener(view.shakeListener);

            view.shakeSet.start();
        }
    }
}
