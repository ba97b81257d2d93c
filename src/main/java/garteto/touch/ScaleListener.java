/*
 * Each call reads the view's current values and writes adjusted ones, so successive pinch steps
 * compound.
 */
package garteto.touch;

import android.view.View;

/**
 * Applies a pinch from ScaleGestureHelper to the drawing canvas: the scale stays within 1x to 2x
 * (the canvas's zoom range), the rotation and pan are added to the view's own.
 */
public final class ScaleListener {
    private static final float MIN_SCALE = 1f, MAX_SCALE = 2f;
    private final View view;

    public ScaleListener(View view) {
        this.view = view;
    }

    public void onTransform(View v, float scale, float rotation, float dx, float dy) {
        // Only scaleX is read, and both axes get the result. E.g. scaleX 1.8 times 1.25 gives
        // 2.25, clamped to 2.
        float s = Math.max(MIN_SCALE, Math.min(MAX_SCALE, view.getScaleX() * scale));
        view.setScaleX(s);
        view.setScaleY(s);
        if (rotation != 0f)
            view.setRotation(view.getRotation() + rotation);
        if (dx != 0f || dy != 0f) {
            view.setTranslationX(view.getTranslationX() + dx);
            view.setTranslationY(view.getTranslationY() + dy);
        }
    }
}
