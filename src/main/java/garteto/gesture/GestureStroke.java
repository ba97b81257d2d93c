package garteto.gesture;

import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Holds the points and settings of a gesture stroke.
 */
public final class GestureStroke {
    public final Rect boundingBox;
    public final Path path;
    public final ArrayList<GesturePoint> points;
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;
    public int invalidateExtraBorder;
    public float lengthThreshold;
    public float squarenessThreshold;
    public float angleThreshold;
    public int orientation;
    public boolean isRecording = false;
    public float length;
    public boolean isDown;
    public float lastX;
    public float lastY;
    public float curveEndX;
    public float curveEndY;

    /**
     * Ends tracking of the current stroke; the path stays as drawn so the caller can still read it.
     */
    public final void touchUp() {
        this.isDown = false;
        this.isRecording = false;
    }

    public final void clearPoints() {
        this.points.clear();
    }

    /**
     * Clears the points and the down and recording flags only; the bounding box, path, length,
     * extents and tuning settings keep their values.
     */
    public final void reset() {
        this.isDown = false;
        this.clearPoints();
        this.points.clear();
        this.isRecording = false;
    }

    /**
     * Defaults are a 10 px invalidation border, 50 length threshold, 0.275 squareness threshold, 40 degree angle threshold and
     * vertical orientation; the capacity of 100 is only an initial size.
     */
    public GestureStroke() {
        this.boundingBox = new Rect();
        this.path = new Path();
        this.points = new ArrayList(100);
        this.invalidateExtraBorder = 10;
        this.lengthThreshold = 50.0F;
        this.squarenessThreshold = 0.275F;
        this.angleThreshold = 40.0F;
        this.orientation = GestureOverlayView.ORIENTATION_VERTICAL;
    }
}
