package com.thuytrinh.android.collageviews;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stands in for the touch listener of android-collage-views, which no package registry serves. It
 * moves the touched view: one finger drags it, two fingers scale it (and rotate it, and pan it with
 * their midpoint). An optional GestureDetector listener sees every event first.
 * onTouch returns true when it acted on the event or the gesture listener took it; with
 * translation off it returns false for one-finger events, so a drawing view keeps them.
 */
public class MultiTouchListener implements View.OnTouchListener {
    public boolean rotateEnabled = true;
    public boolean translateEnabled = true;
    public boolean scaleEnabled = true;
    public float minScale = 0.5f;
    public float maxScale = 10.0f;

    private final GestureDetector gestureDetector;
    private int activePointerId = -1;
    private float prevX, prevY;
    private boolean pinching;
    private float span, angle, focusX, focusY;
    private final float[] points = new float[4];
    private final float[] vector = new float[2];

    public MultiTouchListener(Context context) {
        this(context, null);
    }

    public MultiTouchListener(Context context, GestureDetector.OnGestureListener listener) {
        gestureDetector = listener == null ? null : new GestureDetector(context, listener);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = gestureDetector != null && gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                prevX = event.getX();
                prevY = event.getY();
                activePointerId = event.getPointerId(0);
                pinching = false;
                return handled || translateEnabled;
            case MotionEvent.ACTION_POINTER_DOWN:
                measure(view, event);
                pinching = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float oldSpan = span, oldAngle = angle, oldX = focusX, oldY = focusY;
                    measure(view, event);
                    if (pinching && oldSpan > 0f)
                        transform(view, span / oldSpan, angle - oldAngle, focusX - oldX, focusY - oldY);
                    pinching = true;
                    return true;
                }
                int index = event.findPointerIndex(activePointerId);
                if (index < 0 || !translateEnabled)
                    return handled;
                // The view moves under the finger, so its local position stays prevX/prevY.
                vector[0] = event.getX(index) - prevX;
                vector[1] = event.getY(index) - prevY;
                view.getMatrix().mapVectors(vector);
                view.setTranslationX(view.getTranslationX() + vector[0]);
                view.setTranslationY(view.getTranslationY() + vector[1]);
                return true;
            case MotionEvent.ACTION_POINTER_UP: {
                int up = event.getActionIndex();
                if (event.getPointerId(up) == activePointerId) {
                    int next = up == 0 ? 1 : 0;
                    prevX = event.getX(next);
                    prevY = event.getY(next);
                    activePointerId = event.getPointerId(next);
                }
                pinching = false;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                boolean wasMulti = pinching;
                pinching = false;
                return handled || translateEnabled || wasMulti;
            default:
                return handled;
        }
    }

    /** Scale, rotation and midpoint of the first two fingers, in the parent's coordinates. */
    private void measure(View view, MotionEvent event) {
        points[0] = event.getX(0);
        points[1] = event.getY(0);
        points[2] = event.getX(1);
        points[3] = event.getY(1);
        Matrix matrix = view.getMatrix();
        matrix.mapPoints(points);
        float dx = points[2] - points[0], dy = points[3] - points[1];
        span = (float) Math.hypot(dx, dy);
        angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        focusX = view.getLeft() + (points[0] + points[2]) / 2f;
        focusY = view.getTop() + (points[1] + points[3]) / 2f;
    }

    private void transform(View view, float scale, float rotation, float dx, float dy) {
        if (scaleEnabled) {
            // Each axis keeps its sign, so a mirrored view stays mirrored.
            float sx = Math.abs(view.getScaleX()), sy = Math.abs(view.getScaleY());
            float target = Math.max(minScale, Math.min(maxScale, Math.max(sx, sy) * scale));
            float factor = target / Math.max(sx, sy);
            view.setScaleX(view.getScaleX() * factor);
            view.setScaleY(view.getScaleY() * factor);
        }
        if (rotateEnabled)
            view.setRotation(view.getRotation() + rotation);
        if (translateEnabled) {
            view.setTranslationX(view.getTranslationX() + dx);
            view.setTranslationY(view.getTranslationY() + dy);
        }
    }
}
