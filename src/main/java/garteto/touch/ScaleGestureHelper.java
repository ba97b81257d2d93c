/*
 * onTouch sorts each event into end, start or move. measure takes the span, angle and midpoint of
 * the first two pointers, and the listener gets each move's difference from the event before it.
 */
package garteto.touch;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger pinch of a view: the change in finger distance scales it, and, when enabled, the
 * change in finger angle rotates it and the move of the finger midpoint pans it. The fingers are
 * measured in the parent's coordinates, so the view's own transform does not feed back.
 * One-finger events are left to the view. The event that starts a pinch is only recorded and
 * returns false, so the view still sees it (a drawing view ends its open stroke there); the moves
 * after it are taken and go to the listener.
 */
public final class ScaleGestureHelper implements View.OnTouchListener {
    public boolean rotateEnabled = true;
    public boolean translateEnabled = true;
    public ScaleListener listener;

    /**
     * True from the second pointer's arrival until a pointer leaves; it keeps a new pinch from
     * being diffed against an old one.
     */
    private boolean active;
    private float span, angle, focusX, focusY;
    /**
     * Reused for every event to avoid an allocation per move; it holds x0, y0, x1 and y1.
     */
    private final float[] points = new float[4];

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // Lifting any pointer ends the pinch, even with three down. The next move with two
        // pointers starts a new baseline without a transform.
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_UP) {
            active = false;
            return false;
        }
        // Read before measure, so the first measured event of a pinch only sets the baseline.
        boolean started = active;
        measure(view, event);
        active = true;
        if (action == MotionEvent.ACTION_POINTER_DOWN)
            return false;
        // prevSpan > 0 avoids dividing by zero when the fingers met on the previous event. E.g.
        // span 200 after 160 gives scale 1.25.
        if (started && listener != null && prevSpan > 0f) {
            listener.onTransform(view, span / prevSpan,
                    rotateEnabled ? angle - prevAngle : 0f,
                    translateEnabled ? focusX - prevFocusX : 0f,
                    translateEnabled ? focusY - prevFocusY : 0f);
        }
        return true;
    }

    private float prevSpan, prevAngle, prevFocusX, prevFocusY;

    /** Keeps the previous measurement and takes a new one from the first two pointers. */
    private void measure(View view, MotionEvent event) {
        prevSpan = span;
        prevAngle = angle;
        prevFocusX = focusX;
        prevFocusY = focusY;
        points[0] = event.getX(0);
        points[1] = event.getY(0);
        points[2] = event.getX(1);
        points[3] = event.getY(1);
        Matrix matrix = view.getMatrix();
        matrix.mapPoints(points);
        float dx = points[2] - points[0], dy = points[3] - points[1];
        span = (float) Math.hypot(dx, dy);
        angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // The matrix maps into parent coordinates relative to the view's left and top, hence the
        // offsets.
        focusX = view.getLeft() + (points[0] + points[2]) / 2f;
        focusY = view.getTop() + (points[1] + points[3]) / 2f;
    }
}
