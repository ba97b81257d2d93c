/*
 * Draws a circular slider made of a ring, a progress arc growing clockwise from the top, dots
 * every angleDelta degrees just outside the ring, and a round knob at the arc's end. The size
 * callbacks call computeLayout and buildTicks, and drawing and touch handling rely on the geometry
 * and tick array these build. Touches become an angle measured clockwise from the top and go to
 * setAngle, which derives progress. setProgress in turn derives the angle, and the angleUpdating
 * flag stops the two from calling each other endlessly. The listener hears onProgressChanged on
 * each progress change, and onProgressSet when progress is set directly or touch handling resets,
 * such as on release. Subclasses reuse centerX, innerRadius, progress, fraction and the paints to
 * draw their own preview inside the ring.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;

public class CircularSeekBar extends View {
    protected float centerX;
    protected float centerY;
    /**
     * Radius of the inner disc: a press inside it does not move the knob, and subclasses draw
     * their preview within it.
     */
    protected float innerRadius;

    private int viewWidth;
    private int viewHeight;

    private float radius;
    private float rectLeft;
    private float rectTop;
    private float rectRight;
    private float rectBottom;

    private float initialKnobX;
    private float initialKnobY;
    /**
     * Spacing of the tick dots in degrees, read only by buildTicks.
     */
    private int angleDelta = 45;

    /**
     * Tick positions in degrees clockwise from the top; null until the first non-zero size, and
     * needed by onDraw and by tick hit-testing.
     */
    private int[] tickAngles;
    /**
     * Angle in degrees of the highlighted tick, or -1 for none; it holds an angle, not an index
     * into tickAngles.
     */
    int selectedTick = -1;
    private float knobX;
    private float knobY;
    private int tickOffset;

    /**
     * Arc sweep in degrees, clockwise from the top; setAngle keeps progress in step with it.
     */
    private int angle = 0;
    /**
     * Canvas angles start at 3 o'clock and grow clockwise, so 270 puts the start of the arc at the
     * top.
     */
    private int startAngle = 270;
    /**
     * progress as a share of maxProgress, read by subclasses to size their preview.
     */
    float fraction;

    int progress;
    int maxProgress = 100;

    /**
     * Used by CircularSeekBarNormal as the brush size at zero progress.
     */
    int minimumSize = DensityUtils.dpToPxX(4.0F);
    /**
     * Pixels by which the drag-sensitive zone reaches inside innerRadius in handleTouchPoint.
     */
    private float adjustmentFactor = 100f;

    private int smallKnobRadius = DensityUtils.dpToPxX(6.0F);
    private int largeKnobRadius = DensityUtils.dpToPxX(8.0F);

    /**
     * True while a drag is being tracked; onDraw then draws the larger knob.
     */
    private boolean dragging = false;
    /**
     * Set by setAngle so that the setProgress it calls neither recomputes the angle nor fires
     * onProgressSet.
     */
    private boolean angleUpdating = false;
    private boolean knobVisible = true;
    /**
     * Set when a gesture began inside the inner disc or on a tick; while it is set, moves are
     * ignored until the finger leaves the disc.
     */
    private boolean touchStarted = false;
    private boolean locked = false;
    private boolean clickablePoints = false;
    private boolean touchable = true;


    protected Paint backgroundPaint;
    protected Paint ringPaint;
    private Paint progressPaint;
    protected Paint tickPaint;

    private RectF arcBounds = new RectF();

    /**
     * All three constructors set up the same four paints; only progressPaint and ringPaint are
     * strokes, so backgroundPaint and tickPaint keep the default fill style.
     */
    public CircularSeekBar(Context context) {
        super(context);

        progressPaint = new Paint();
        backgroundPaint = new Paint();
        ringPaint = new Paint();
        tickPaint = new Paint();

        progressPaint.setColor(getResources().getColor(R.color.colorAccent));
        backgroundPaint.setColor(getResources().getColor(R.color.editorNavbarColor));
        ringPaint.setColor(getResources().getColor(R.color.colorHint));
        tickPaint.setColor(getResources().getColor(R.color.editorNavbarColor));

        progressPaint.setAntiAlias(true);
        backgroundPaint.setAntiAlias(true);
        ringPaint.setAntiAlias(true);
        tickPaint.setAntiAlias(true);

        progressPaint.setStrokeWidth(DensityUtils.dpToPxX(2.0F));
        backgroundPaint.setStrokeWidth(DensityUtils.dpToPxX(3.0F));
        ringPaint.setStrokeWidth(DensityUtils.dpToPxX(2.0F));

        progressPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressPaint = new Paint();
        backgroundPaint = new Paint();
        ringPaint = new Paint();
        tickPaint = new Paint();

        progressPaint.setColor(getResources().getColor(R.color.colorAccent));
        backgroundPaint.setColor(getResources().getColor(R.color.editorNavbarColor));
        ringPaint.setColor(getResources().getColor(R.color.colorHint));
        tickPaint.setColor(getResources().getColor(R.color.editorNavbarColor));

        progressPaint.setAntiAlias(true);
        backgroundPaint.setAntiAlias(true);
        ringPaint.setAntiAlias(true);
        tickPaint.setAntiAlias(true);

        progressPaint.setStrokeWidth(DensityUtils.dpToPxX(2.0F));
        backgroundPaint.setStrokeWidth(DensityUtils.dpToPxX(3.0F));
        ringPaint.setStrokeWidth(DensityUtils.dpToPxX(2.0F));

        progressPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        progressPaint = new Paint();
        backgroundPaint = new Paint();
        ringPaint = new Paint();
        tickPaint = new Paint();

        progressPaint.setColor(getResources().getColor(R.color.colorAccent));
        backgroundPaint.setColor(getResources().getColor(R.color.editorNavbarColor));
        ringPaint.setColor(getResources().getColor(R.color.colorHint));
        tickPaint.setColor(getResources().getColor(R.color.editorNavbarColor));

        progressPaint.setAntiAlias(true);
        backgroundPaint.setAntiAlias(true);
        ringPaint.setAntiAlias(true);
        tickPaint.setAntiAlias(true);

        progressPaint.setStrokeWidth(DensityUtils.dpToPxX(2.0F));
        backgroundPaint.setStrokeWidth(DensityUtils.dpToPxX(3.0F));
        ringPaint.setStrokeWidth(DensityUtils.dpToPxX(2.0F));

        progressPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Builds 360 / angleDelta + 1 angles from 0 in steps of angleDelta. With 45 that gives 9
     * entries from 0 to 360, so the two at the top coincide. Integer division drops any remainder:
     * with 50 the entries run from 0 to 350.
     */
    private void buildTicks() {
        tickAngles = new int[(360 / angleDelta) + 1];

        int tick = 0;

        for(int i = 0; i < tickAngles.length; ++i) {
            tickAngles[i] = tick;
            tick += angleDelta;
        }
    }

    /**
     * @param width - view width
     * @param height - view height
     */
    protected void computeLayout(int width, int height) {
        // The circle fits the shorter side; the centre uses integer division, so odd sizes round
        // down.
        int d = width > height ? height : width;
        centerX = width / 2;
        centerY = height / 2;

        //knob extra radius
        radius = (d / 2 - Math.max(smallKnobRadius,largeKnobRadius));
        // The ring is pulled in by 8dp and then by the 12dp tick offset, so ticks land at d/2 -
        // 8dp and the ring at d/2 - 20dp. For a 200dp view that puts ticks at 92dp, the ring at
        // 80dp and innerRadius at 72dp.
        tickOffset =  2 * smallKnobRadius;
        radius -= tickOffset;
        innerRadius = radius - Math.max(smallKnobRadius,largeKnobRadius);

        rectLeft = centerX - radius;
        rectRight = centerX + radius;
        rectTop = centerY - radius;
        rectBottom = centerY + radius;

        initialKnobX = centerX;
        initialKnobY = centerY - radius;

        // The knob stays at the end of the arc, on the new ring.
        knobX = (float)(centerX + radius * Math.cos(Math.toRadians(angle) - Math.PI / 2f));
        knobY = (float)(centerY + radius * Math.sin(Math.toRadians(angle) - Math.PI / 2f));

        // drawArc needs this square circumscribing the ring.
        arcBounds.set(rectLeft, rectTop, rectRight, rectBottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are skipped so the geometry and tick array are only built from a real size.
        if(w != 0 && h != 0) {
            viewWidth = w;
            viewHeight = h;
            computeLayout(viewWidth, viewHeight);
            buildTicks();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getWidth and getHeight report the size from the previous layout, so on the first measure
        // they are 0 and nothing is rebuilt; onSizeChanged covers that case.
        viewWidth = getWidth();
        viewHeight = getHeight();

        if(viewWidth != 0 && viewHeight != 0) {
            computeLayout(viewWidth, viewHeight);
            buildTicks();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw min radius border
        canvas.drawCircle(centerX, centerY, radius, ringPaint);



        // draw progress arc
        progressPaint.setStyle(Paint.Style.STROKE);
        // The knob leaves this shared paint on FILL, hence the reset to STROKE above; the sweep
        // runs clockwise from startAngle by angle degrees.
        canvas.drawArc(arcBounds, startAngle, angle, false, progressPaint);

        for (int tickAngle : tickAngles) {
            // Reset for each dot because drawSelectedTick leaves tickPaint in the highlight colour
            // from the previous frame.
            tickPaint.setColor(getResources().getColor(R.color.editorNavbarColor));

            drawTick(canvas, tickAngle);
        }
        // draw selected tick
        if(selectedTick != -1) {
            // Drawn after the plain dots so the highlight covers its plain dot.
            drawSelectedTick(canvas);
        }

        if(knobVisible) {
            // draw knob filled
            progressPaint.setStyle(Paint.Style.FILL);
            if(dragging) {
                canvas.drawCircle(knobX, knobY, largeKnobRadius, progressPaint);
            } else {
                canvas.drawCircle(knobX, knobY, smallKnobRadius, progressPaint);
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Places a 2dp dot at radius + tickOffset, with the angle measured clockwise from the top: 0
     * is straight up and 90 is to the right, because screen y grows downward. An angle of -1 draws
     * nothing.
     */
    protected final void drawTick(Canvas canvas, int tickAngle) {
        if(tickAngle != -1) {
            canvas.drawCircle(
                    (float)(centerX + (radius + tickOffset) * Math.cos(2 * Math.PI * (float)tickAngle / 360d - Math.PI / 2)),
                    (float)(centerY + (radius + tickOffset) * Math.sin(2 * Math.PI * (float)tickAngle / 360d - Math.PI / 2)),
                    DensityUtils.dpToPxX(2.0F),
                    tickPaint
            );
        }
    }

    protected void drawSelectedTick(Canvas canvas) {
        tickPaint.setColor(getResources().getColor(R.color.selectedColor));

        drawTick(canvas, selectedTick);
    }

    /**
     * Takes degrees and derives progress by rounding: with maxProgress 100, an angle of 90 gives
     * 25, and 45 gives 12.5, which rounds to 13. The angle is stored as given.
     */
    public void setAngle(int angle) {
        this.angle = angle;

        float fraction = this.angle / 360f;
        float value = this.maxProgress * fraction ;

        this.fraction = fraction;
        this.angleUpdating = true;

        setProgress(Math.round(value));
        // Cleared here too, for an angle whose rounded progress is unchanged.
        this.angleUpdating = false;
    }

    public void setOnSelectLIstener(ViewDefaults onSelectLIstener) {
    }

    /**
     * A no-op default, so the calls below need no null check until setSeekBarChangeListener
     * replaces it.
     */
    private ActionCallback listener = new ActionCallback() {
        @Override
        public void onProgressSet() {
        }

        @Override
        public void onProgressChanged() {
        }
    };

    public void setSeekBarChangeListener(ActionCallback listener) {
        this.listener = listener;
    }

    public void setBarWidth(int i) {
    }

    /**
     * Stores progress as given, without bounding it to 0..maxProgress.
     */
    public void setProgress(int progress) {

        // Only a real change does anything.
        if(this.progress != progress) {
            this.progress = progress;

            if(!angleUpdating) {
                // update angle
                float fraction = (float)this.progress / (float)this.maxProgress;

                // Round trip with maxProgress 100: progress 33 gives angle (int)118.8 = 118. The
                // setProgress call inside setAngle then gets round(32.78) = 33, finds no change
                // and returns.
                setAngle((int)(360f * fraction));
                // Replaces the 118/360 that setAngle stored with the exact 0.33.
                this.fraction = fraction;
                // onProgressSet fires here only for changes not coming from setAngle;
                // onProgressChanged below fires for every change.
                listener.onProgressSet();
            }

            // update knob coordinates
            knobX = (float)(centerX + radius * Math.cos((float)progress * 2f * Math.PI / (float)maxProgress - Math.PI / 2f));
            // Here the knob position follows progress itself, while computeLayout places it from
            // angle.
            knobY = (float)(centerY + radius * Math.sin((float)progress * 2f * Math.PI / (float)maxProgress - Math.PI / 2f));

            invalidate();
            listener.onProgressChanged();
            angleUpdating = false;
        }
    }

    public void setRingBackgroundColor(int color)
    {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setBackGroundColor(int color)
    {
        backgroundPaint.setColor(color);
        invalidate();
    }
    public void setProgressColor(int color)
    {
        progressPaint.setColor(color);
        invalidate();
    }
    private float hitX;
    private float hitY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to parent views.
        if(!touchable) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        // Index into tickAngles of the tick under the finger. This local shadows the selectedTick
        // field, which holds an angle.
        int selectedTick = -1;

        if(clickablePoints) {
            for (int i = 0; i < tickAngles.length; ++i) {

                // hitX and hitY keep the centre of the last tick examined; after a hit that is the
                // tapped tick, which ACTION_UP snaps to.
                hitX = (float) (centerX + (radius + tickOffset) * Math.cos(2 * Math.PI * (float) tickAngles[i] / 360d - Math.PI / 2));
                hitY = (float) (centerY + (radius + tickOffset) * Math.sin(2 * Math.PI * (float) tickAngles[i] / 360d - Math.PI / 2));

                float distance = (float) Math.sqrt(Math.pow(x - hitX, 2) + Math.pow(y - hitY, 2));

                // 30 is in raw pixels, not dp.
                if (distance < 30) {
                    selectedTick = i;
                    break;
                }
            }
        }

        float distance = (float) Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press inside the disc or on a tick only arms touchStarted; a press elsewhere
                // moves the knob to the finger at once.
                if (distance < innerRadius || selectedTick != -1) {
                    touchStarted = true;
                }
                else {
                    handleTouchPoint(x, y, false, false);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Leaving the inner disc away from any tick clears the armed state, so the knob
                // starts following the finger.
                if (distance > innerRadius && selectedTick == -1) {
                    touchStarted = false;
                }

                if (!touchStarted) {
                    handleTouchPoint(x, y, false, true);
                }
                break;
            case MotionEvent.ACTION_UP:

                // A tap that began armed and ends inside the disc changes nothing.
                if(touchStarted && distance < innerRadius) {
                    break;
                }

                // Snaps to the tapped tick: the first call sets the angle and selection, and the
                // second ends the gesture and fires onProgressSet.
                if(touchStarted && selectedTick != -1) {
                    handleTouchPoint(hitX,hitY,false,false);
                    handleTouchPoint(hitX, hitY, true, false);
                }
                else {
                    handleTouchPoint(x,y, true, false);
                }

                break;
            default:
                break;
        }

        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Turns a touch point into an angle. When ended is true, or the point lies closer to the
     * centre than innerRadius - adjustmentFactor, it instead clears dragging and fires
     * onProgressSet.
     */
    private void handleTouchPoint(float x, float y, boolean ended, boolean moving) {
        float distance = (float)Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));

        if(distance > (innerRadius - adjustmentFactor) && !ended) {
            dragging = true;
            // atan2(dx, -dy) measures clockwise from the top: a point to the right of the centre
            // gives 90, one below gives 180, and one to the left gives -90, which the next line
            // maps to 270.
            float degrees = (float) Math.toDegrees(Math.atan2(x - centerX, centerY - y));
            degrees = (degrees < 0 ? 360f + degrees : degrees);


            // With locked set, a move that jumps more than 30 degrees is dropped: from 350, a
            // finger at 10 differs by 340, so crossing the top mid-drag is ignored.
            if(!locked || !moving || !(Math.abs(angle - degrees) > 30)) {
                setAngle(Math.round(degrees));

                int selectedTick = -1;

                // find the tick matching the current progress
                for (int tickAngle : tickAngles) {
                    // Rounded as setAngle rounds: with maxProgress 100, tick 45 gives 12.5, so
                    // progress 13 selects it. The last match wins.
                    if( Math.round(maxProgress * tickAngle / 360f) == progress) {
                        selectedTick = tickAngle;
                    }
                }

                this.selectedTick = selectedTick;

                invalidate();
            }
        }
        else {
            // reset
            listener.onProgressSet();
            dragging = false;
            invalidate();
        }
    }

    public void setAdjustmentFactor(float factor) {
        this.adjustmentFactor = factor;
    }

    public void setMinimumSize(int minimumSize) {
        this.minimumSize = minimumSize;
    }

    /**
     * Takes effect at the next buildTicks, which the size callbacks run.
     */
    public void setDelta(int delta) {
        this.angleDelta = delta;
    }

    @Override
    public void setSelected(boolean selected) {

        // Only progressPaint is recoloured; View's own selected state is not passed to super.
        if (selected) {
            setProgressColor(getResources().getColor(R.color.selectedColor));
        }
        else
        {
            setProgressColor(getResources().getColor(R.color.colorAccent));
        }    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setClickablePoints(boolean clickablePoints) {
        this.clickablePoints = clickablePoints;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Disabling dims the view to 30% and blocks touches through touchable; enabling restores
        // both.
        if(enabled) {
            setAlpha(1f);
            setTouchable(true);
        }
        else {
            setAlpha(0.3f);
            setTouchable(false);
        }
    }

}
