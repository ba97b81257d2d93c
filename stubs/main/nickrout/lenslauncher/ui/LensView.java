/*
 * Stand-in for the lens grid view of the Lens Launcher app (no registry serves it): a view that
 * shows the glyph adapter's items as a grid, magnifies the cells around the finger, and selects
 * the tapped glyph through the adapter's selector. Only the members the app calls.
 */
package nickrout.lenslauncher.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import garteto.recent.GlyphAdapter;

public class LensView extends View {
    private static final float LENS_RADIUS = 2.5f;  // in cells
    private static final float LENS_ZOOM = 1.8f;

    private GlyphAdapter adapter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Path scaled = new Path();
    private float touchX = -1, touchY = -1;

    public LensView(Context context) {
        super(context);
    }

    /** Whether the adapter is already set. */
    public boolean hasGridAdapter() {
        return adapter != null;
    }

    public void setGridAdapter(GlyphAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    private int columns() {
        int count = adapter == null ? 0 : adapter.codePoints.length;
        return Math.max(1, (int) Math.ceil(Math.sqrt(count * (double) getWidth() / Math.max(1, getHeight()))));
    }

    private float cellSize() {
        return getWidth() / (float) columns();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || getWidth() == 0) return;
        int columns = columns();
        float cell = cellSize();
        for (int i = 0; i < adapter.codePoints.length; i++) {
            float cx = (i % columns + 0.5f) * cell, cy = (i / columns + 0.5f) * cell;
            float scale = 1f;
            if (touchX >= 0) {
                float d = (float) Math.hypot(cx - touchX, cy - touchY) / cell;
                if (d < LENS_RADIUS) scale += (LENS_ZOOM - 1f) * (1f - d / LENS_RADIUS);
            }
            float size = cell * 0.9f * scale;
            paint.setColor(i == adapter.selectedPosition ? Color.RED : Color.BLACK);
            Path path = adapter.paths[i];
            if (path != null && adapter.glyphSize > 0) {
                matrix.setScale(size / adapter.glyphSize, size / adapter.glyphSize);
                matrix.postTranslate(cx - size / 2, cy - size / 2);
                path.transform(matrix, scaled);
                canvas.drawPath(scaled, paint);
            } else {
                paint.setTextSize(size * 0.6f);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(new String(Character.toChars(adapter.codePoints[i])), cx, cy + size * 0.2f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int columns = columns();
                float cell = cellSize();
                int index = (int) (event.getY() / cell) * columns + (int) (event.getX() / cell);
                if (index >= 0 && index < adapter.codePoints.length && adapter.selector != null) {
                    adapter.selector.select(index);
                }
                // fall through
            default:
                touchX = touchY = -1;
        }
        invalidate();
        return true;
    }
}
