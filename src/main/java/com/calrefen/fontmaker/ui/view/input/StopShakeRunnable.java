/*
 * Undoes what StartShakeRunnable attached. The null check on shakeXAnimator skips everything when
 * the hint never ran, since the animators and the set are always created together.
 */
package com.calrefen.fontmaker.ui.view.input;

/**
 * Ends the hint, clears the pending frame so the next draw shows no icon, and detaches the
 * listener from both animators.
 */
final class StopShakeRunnable implements Runnable {
    private FontyKeyboardView view;

    StopShakeRunnable(FontyKeyboardView kb) {
        view = kb;
    }

    @Override
    public final void run() {
        if (view.shakeXAnimator != null) {
            view.shakeSet.end();
            view.shakeOffset = -10000;
            view.invalidate();
            view.shakeXAnimator.removeUpdateListener(view.shakeListener);
            view.shakeYAnimator.removeUpdateListener(view.shakeListener);
            view.shakeYAnimator.removeListener(view.shakeListener);
            // StartShakeRunnable points the listener at the view again on its next run.
            view.shakeListener.view = null;
        }
    }
}
