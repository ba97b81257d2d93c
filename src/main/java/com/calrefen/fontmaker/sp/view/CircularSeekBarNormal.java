/*
 * Turns the circular slider into a brush-size picker that draws a filled circle inside the ring.
 * Its range depends on layout: computeLayout sets maxProgress to the inner diameter in pixels, and
 * progress is the brush size minus minimumSize.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class CircularSeekBarNormal extends CircularSeekBar {
    private float brushSize;

    public CircularSeekBarNormal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircularSeekBarNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularSeekBarNormal(Context context) {
        super(context);
    }

    @Override
    protected final void computeLayout(int width, int height) {
        super.computeLayout(width, height);

        // Before the first layout, maxProgress keeps its default of 100.
        maxProgress = (int)(innerRadius * 2);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Grows from minimumSize at fraction 0 to innerRadius at 1; with innerRadius 100,
        // minimumSize 4 and fraction 0.25, the circle's radius is 28.
        brushSize = minimumSize + (innerRadius - minimumSize) * fraction;

        canvas.drawCircle(centerX, centerY, brushSize, backgroundPaint);
    }

    public final float getBrushSize() {
        return progress + minimumSize;
    }

    /**
     * Queued on the UI thread; a size of 54 with minimumSize 4 sets progress to 50.
     */
    public void setBrushSize(final float size) {
        post(new Runnable() {
            public final void run() {
                setProgress((int)size - minimumSize);
            }
        });
    }
}
