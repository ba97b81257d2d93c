/*
 * Turns the circular slider into a nib-angle picker: with maxProgress 360, progress equals the
 * knob's angle in degrees. Each frame draws the base slider, then a line across the inner disc
 * rotated by that angle, with a brushSize-long stroke in backgroundPaint over its middle.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.palabs.fonty.R;

public class CircularSeekBarCalligraphic extends CircularSeekBar {

    private int rotation;


    public CircularSeekBarCalligraphic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Makes progress equal degrees: setAngle(90) gives 360 × 0.25 = 90.
        maxProgress = 360;
    }

    public CircularSeekBarCalligraphic(Context context, AttributeSet attrs) {
        super(context, attrs);

        maxProgress = 360;
    }

    public CircularSeekBarCalligraphic(Context context) {
        super(context);

        maxProgress = 360;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float halfBrash = brushSize/2f;

        canvas.save();

        // Canvas rotation is clockwise, which matches the slider's clockwise-from-top angle.
        rotation = progress;

        canvas.rotate(rotation, centerX, centerY);
        canvas.drawLine(centerX - innerRadius, centerY, centerX + innerRadius, centerY,ringPaint);
        canvas.drawLine(centerX -halfBrash, this.centerY, centerX + halfBrash, this.centerY,backgroundPaint);

        canvas.restore();
    }

    @Override
    protected final void drawSelectedTick(Canvas canvas) {
        tickPaint.setColor(getResources().getColor(R.color.selectedColor));
        drawTick(canvas, selectedTick + 90 );
        drawTick(canvas, selectedTick - 90);
    }

    /**
     * Modulo 180 because a line at 200 degrees looks the same as one at 20.
     */
    public final int getCalligraphicAngle() {
        return progress%180;
    }

    private float brushSize;

    /**
     * Posted so that setAngle runs later on the UI thread rather than inside the caller.
     */
    public void setCalligraphicAngle(final int angle) {
        post(new Runnable() {
            public final void run() {
                setAngle(angle);
            }
        });
    }

    /**
     * No invalidate here; the new length shows at the next draw.
     */
    public void setBrushSize(float size) {
        brushSize = size;
    }
}
