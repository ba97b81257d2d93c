/*
 * Lets the user draw one font glyph with a finger, keeping the glyph as a single outline path that
 * region boolean operations build up from strokes. While a finger moves, the smoothed stroke is
 * painted into an offscreen bitmap. On lift, the stroke's outline is merged into glyphPath, or
 * subtracted from it while erasing, and a copy is pushed onto an undo history. Loading, importing,
 * filling and undo steps clear the bitmap and repaint it from glyphPath as a white fill with a
 * black outline. Glyphs are read from and saved to the font editor by index, with a contour hash
 * used to detect edits. EventBus carries incoming commands and outgoing transform changes and
 * undo/redo flags; the bitmap exists only after the first non-zero size.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureUtils;
import android.gesture.OrientedBoundingBox;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.support.constraint.UiUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.FontGenerator;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.sketch.PathHolder;
import com.calrefen.fontmaker.sketch.RecordingPath;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;
import garteto.gesture.GestureStroke;
import garteto.touch.ScaleGestureHelper;
import garteto.touch.ScaleListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.beans.PropertyChangeEvent;
import java.util.Hashtable;
import java.util.Vector;

public final class FDrawingView extends View
{
	/**
	 * touchState is NO_TOUCH between gestures. ACTION_DOWN sets it to MOTION, and each later event
	 * of the gesture raises it, so it counts events. DONE marks a gesture that the multi-touch
	 * detector took over; the rest of that gesture is ignored until ACTION_UP.
	 */
	private static final int NO_TOUCH = 0, MOTION = 1, DONE = -1;
	private Bitmap bitmap;
	public Canvas bufferCanvas;		// draws into the view's bitmap
	private Paint textPaint;
	private int brushColor = 0xFF151515;
	private boolean erasing = false;
	/**
	 * Holds the finger stroke in progress: a quadratic-smoothed path, the raw points and the dirty
	 * rectangle. Its path object becomes strokePath on every drawing event.
	 */
	private final GestureStroke sketchTrack = new GestureStroke();

	/**
	 * Reused by mergeStroke to receive the filled outline of each stroke chunk.
	 */
	private Path scratchPath = new Path();
	/**
	 * fillMode 1 makes a finger lift fill the enclosed hole that was tapped. penType 1 swaps the
	 * round stroke for a stamped, angled nib.
	 */
	public int invertMode = 0, fillMode = 0, penType = 0;
	/**
	 * Nib rotation in degrees, used by setBrushSize to rotate both tip rectangles.
	 */
	public float angle = 0f;
	/**
	 * Index of the glyph being edited, as passed to the font editor. setFontBase sets it to
	 * Integer.MAX_VALUE - 1, which saveGlyphIfChanged treats as no glyph.
	 */
	public int glyphIndex = 0x2D;
	private Path penTipPath = new Path();
	private Path eraserTipPath = new Path();
	public boolean touchActive = false;
	/**
	 * Contour hash of glyphPath taken when the glyph was loaded; saveGlyphIfChanged writes the
	 * glyph back only when the current hash differs.
	 */
	private int glyphHash = 0;
	public int smoothHash = 0;
    private VelocityTracker vTracker = null;
	private ScaleGestureHelper multiTouchHelper = new ScaleGestureHelper();
	/**
	 * Snapshots of glyphPath, with historyIndex pointing at the one shown. Every commit raises the
	 * index, drops the entries after it (the redo tail) and appends a copy, so redo is lost after
	 * a new edit.
	 */
	public final Vector<Path> history = new Vector<Path>();
	public int historyIndex = 0;
	/**
	 * Both 4x5 colour matrices keep red, green and blue under invertFilter, while its alpha
	 * becomes A - B: an opaque white pixel gets alpha 0 and an opaque black one stays opaque.
	 * clearFilter zeroes the colour channels and keeps alpha, so everything drawn shows black.
	 */
	private ColorMatrixColorFilter invertFilter = new ColorMatrixColorFilter(new float[] { 1, 0, 0, 0, 0,
																						    0, 1, 0, 0, 0,
																						    0, 0, 1, 0, 0,
																						    0, 0, -1, 1, 0 }), clearFilter = new ColorMatrixColorFilter(new float[] { 0, 0, 0, 0, 0,
																																			                             0, 0, 0, 0, 0,
																																			                             0, 0, 0, 0, 0,
																																			                             0, 0, 0, 1, 0 }); 
	private FontEditorJS fontEditor;
	private int canvasWidth, canvasHeight;
	private int touchState = NO_TOUCH;
    private int []pointerIds = new int[] { 0, 0, 0 };
    private PathMeasure pathMeasure = new PathMeasure();
    private Region clipRegion = new Region(), tempRegion = new Region(); 
    /**
     * Both effects are rebuilt by setBrushSize from the current size and angle; setPenType only
     * attaches or detaches them.
     */
    private PathEffect brushDashEffect, eraserDashEffect;
    
    private RectF boundsF = new RectF(), tempRectF = new RectF(), fillBoundsF = new RectF();
    private Rect clipRect = new Rect(), tempRect = new Rect(), fillRect = new Rect();
	private PathMeasure strokeMeasure = new PathMeasure();

	/**
	 * Paints are built by copying strokePaint, so each copy takes the stroke settings as they are
	 * at that moment. setBrushSize and setInvertMode must run after maskPaint, eraserPaint and
	 * bitmapPaint exist, because they configure them.
	 */
	public FDrawingView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		
		pendingOps = 0;
		brushSize = getResources().getInteger(R.integer.large_size);
		lastBrushSize = brushSize;
		strokePath = new RecordingPath();

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setColor(brushColor);
        
        // Draws the buffer bitmap onto the screen; setInvertMode gives it a colour filter and
        // setDrawingAlpha gives it an alpha.
        bitmapPaint = new Paint(strokePaint);
        
		outlinePaint = new Paint(strokePaint);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeWidth(2.5f);

		hairlinePaint = new Paint(strokePaint);
		hairlinePaint.setColor(Color.BLACK);
		hairlinePaint.setStrokeWidth(1f);
        
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(brushColor);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setStrokeWidth(1f);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		fillPaint.setStrokeJoin(Paint.Join.ROUND);
		fillPaint.setHinting(Paint.HINTING_ON);
		fillPaint.setMaskFilter(new BlurMaskFilter(1.4f, BlurMaskFilter.Blur.NORMAL));

		glyphFillPaint = new Paint(fillPaint);
		glyphFillPaint.setAntiAlias(true);
		glyphFillPaint.setDither(true);
		glyphFillPaint.setColor(Color.WHITE);
		glyphFillPaint.setStyle(Paint.Style.FILL);
		glyphFillPaint.setStrokeWidth(1f);

        
		fillPath = new Path();
		simplifiedPath = new Path();
		activePath = new Path();
		glyphPath = new Path();
		eraseMaskPath = new Path();
		// The path created just above is replaced at once; activePath starts as glyphPath, and
		// setErase switches it to eraseMaskPath.
		activePath = glyphPath;
        
		maskPaint = new Paint(strokePaint);

		eraserPaint = new Paint(strokePaint);
		eraserPaint.setColor(Color.WHITE);

		
		// Replaces the size read from resources. setBrushSize rounds it and makes it even, and it
		// also sizes maskPaint and eraserPaint.
		setBrushSize(DensityUtils.dpToPxX(24));
		setInvertMode(0);
		
		// Receives PropertyChangeEvents in onChange; onDetachedFromWindow unregisters and
		// onAttachedToWindow registers again.
		EventBus.getDefault().register(this);
		touchDetector = new com.thuytrinh.android.collageviews.MultiTouchListener(context);
		touchDetector.rotateEnabled = false;
		touchDetector.minScale = 1.0f;
	    touchDetector.maxScale = 2.0f;
	    touchDetector.scaleEnabled = true;
	    touchDetector.translateEnabled = false;	// one finger draws; it must not drag the canvas
	    multiTouchHelper.rotateEnabled = false;
	    multiTouchHelper.translateEnabled = false;
	    // Two-finger gestures go to multiTouchHelper, which has rotation and translation off, so
	    // it can only scale.
	    multiTouchHelper.listener = new ScaleListener(this);
	}
	
	@Override
	protected final void onSizeChanged(int width, int height, int oldw, int oldh)
	{
        super.onSizeChanged(width, height, oldw, oldh);
        // The font editor gets every new size, including zero, before any bitmap is made.
        if (fontEditor != null)
        	fontEditor.setParameters(width, height);

        if (width > 0 && height > 0)
        {
            // A fresh blank bitmap replaces the buffer on every change to a real size, discarding
            // anything drawn into the old one.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bitmap);
            canvasWidth = width;
            canvasHeight = height;
         }
    }
	
	@Override
	public final void draw(Canvas canvas)
	{
		super.draw(canvas);
        // The bitmap is drawn through bitmapPaint, so the invert or clear filter and the alpha
        // apply to the whole drawing.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }
	
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
        if (!isEnabled())
        	return false;

		// Events with two or more pointers go to the scale helper first; when it consumes one,
		// nothing is drawn.
		if (event.getPointerCount() > 1 && multiTouchHelper.onTouch(this, event)) 
        	return true;
		else
		if (touchDetector != null && touchDetector.onTouch(this, event))
		{
        	// When the detector takes the event during a stroke, the stroke ends at once. At 70 px
        	// or longer, measured along its path, it is committed like a normal lift. A shorter
        	// stroke is dropped, and the bitmap is repainted from glyphPath to wipe its live
        	// pixels.
        	touchActive = false;
			if (touchState > NO_TOUCH)
			{
                scratchPath.rewind();
                pathMeasure.setPath(strokePath, false);
                if (pathMeasure.getLength() >= 70f)
                {
                	// Same two-paint order as ACTION_MOVE, so the committed stroke looks the same
                	// as during the move.
                	if (erasing)
                	{
                		bufferCanvas.drawPath(strokePath, maskPaint);
            			bufferCanvas.drawPath(strokePath, eraserPaint);
                	}
                	else
                	{
            			bufferCanvas.drawPath(strokePath, eraserPaint);
            			bufferCanvas.drawPath(strokePath, maskPaint);
                	}
                    // mergeStroke changes glyphPath in place, and the history gets a copy. For
                    // example, with 5 entries and index 2, the index becomes 3, entries 4 and 3
                    // are removed, and the new copy becomes entry 3.
                    mergeStroke(strokePath);
    				historyIndex++;
    				for (int i = history.size() - 1; i >= historyIndex; i--)
    					history.removeElementAt(i);
    				history.add(new Path(glyphPath));
    				notifyUndoRedo();
                }
                else
                {
                	strokePath.rewind();
                	bufferCanvas.drawColor(0xffffffff, PorterDuff.Mode.CLEAR);
                	bufferCanvas.drawPath(glyphPath, glyphFillPaint);
                    bufferCanvas.drawPath(glyphPath, outlinePaint);
                }
				// DONE makes the remaining events of this gesture be swallowed by the branch
				// below.
				touchState = DONE;
				strokePath.reset();
				sketchTrack.clearPoints();
                return true;
			}
            return true;
		}
		else
		{
            final int action = event.getAction();
            // Events after a takeover are ignored; only ACTION_UP returns the state to NO_TOUCH
            // for the next gesture.
            if (touchState == DONE)
            {
                if (action == MotionEvent.ACTION_UP)
                	touchState = NO_TOUCH;
                notifyUndoRedo();
                return true;
            }
			pointerIds[0] = event.getPointerId(0);
			// In fill mode, strokes are never drawn; only the finger lift acts, at the lift
			// position.
			if (fillMode == 1)
			{
				if (action == MotionEvent.ACTION_UP)
				{
					// Leaves fillPath empty unless the tap lies in a hole enclosed by exactly two
					// contours, as traced in pickFillContour.
					pickFillContour(event.getX(), event.getY());
					if (!fillPath.isEmpty())
					{
				        // New glyph = (glyph region minus the erase mask) united with the picked
				        // hole, each clipped to the canvas. The boundary of the result becomes
				        // glyphPath.
				        Region newFillRegion = new Region(0, 0, canvasWidth, canvasHeight);
				        newFillRegion.setPath(glyphPath, newFillRegion);
				        Region maskRegion = new Region(0, 0, canvasWidth, canvasHeight);
				        maskRegion.setPath(eraseMaskPath, maskRegion);
				        newFillRegion.op(maskRegion, Region.Op.DIFFERENCE);
				        Region contourRegion = new Region(0, 0, canvasWidth, canvasHeight);
				        contourRegion.setPath(fillPath, contourRegion);
				        newFillRegion.op(contourRegion, Region.Op.UNION);
				        Path newGlyphPath = new Path();
						newFillRegion.getBoundaryPath(newGlyphPath);
						// glyphPath now refers to a new object, so activePath is pointed at it
						// again below.
						glyphPath = newGlyphPath;
	                	bufferCanvas.drawColor(0xffffffff, PorterDuff.Mode.CLEAR);
	                	bufferCanvas.drawPath(glyphPath, glyphFillPaint);
	                    bufferCanvas.drawPath(glyphPath, outlinePaint);
						activePath = erasing ? eraseMaskPath : glyphPath;
						fillPath.rewind();
						strokePaint.setStrokeWidth(brushSize);
					}
					// The snapshot is pushed even when nothing was filled, so a tap outside any
					// hole still adds an undo step.
					historyIndex++;
					for (int i = history.size() - 1; i >= historyIndex; i--)
						history.removeElementAt(i);
					history.add(new Path(glyphPath));
					notifyUndoRedo();
					invalidate();
				}
				return true;
			}
			// The tracker's path is built here: each accepted move adds a quadratic curve whose
			// control point is the previous touch point and whose end is the midpoint between the
			// old and new points.
			final GestureStroke tracker = sketchTrack;
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					tracker.isDown = true;
					float x = event.getX();
					float y = event.getY();
					tracker.lastX = x;
					tracker.lastY = y;
					tracker.length = 0f;
					tracker.isRecording = false;
					tracker.path.rewind();
					tracker.points.add(new GesturePoint(x, y, event.getEventTime()));
					tracker.path.moveTo(x, y);
					// The dirty rectangle starts as a square of side 2 * border around the down
					// point.
					int border = tracker.invalidateExtraBorder;
					tracker.boundingBox.set((int) x - border, (int) y - border, (int) x + border, border + (int) y);
					tracker.curveEndX = x;
					tracker.curveEndY = y;
					break;
				}
				case MotionEvent.ACTION_UP:
					if (tracker.isDown)
						tracker.touchUp();
					break;
				case MotionEvent.ACTION_MOVE:
					if (tracker.isDown)
					{
						float x = event.getX();
						float y = event.getY();
						float previousX = tracker.lastX;
						float previousY = tracker.lastY;
						float dx = Math.abs(x - previousX);
						float dy = Math.abs(y - previousY);
						// ignore moves shorter than the touch tolerance
						if (dx >= 3f || dy >= 3f)
						{
							Rect dirtyRect = tracker.boundingBox;
							int border = tracker.invalidateExtraBorder;
							dirtyRect.set((int) tracker.curveEndX - border, (int) tracker.curveEndY - border, (int) tracker.curveEndX + border, (int) tracker.curveEndY + border);
							// For example, previous (10,10) and new (20,14) give dx 10, which
							// passes the 3 px check, and a curve controlled at (10,10) that ends
							// at (15,12).
							float curveEndX = (x + previousX) / 2f;
							tracker.curveEndX = curveEndX;
							float curveEndY = (y + previousY) / 2f;
							tracker.curveEndY = curveEndY;
							tracker.path.quadTo(previousX, previousY, curveEndX, curveEndY);
							dirtyRect.union((int) previousX - border, (int) previousY - border, (int) previousX + border, (int) previousY + border);
							dirtyRect.union((int) curveEndX - border, (int) curveEndY - border, (int) curveEndX + border, border + (int) curveEndY);
							tracker.lastX = x;
							tracker.lastY = y;
							tracker.points.add(new GesturePoint(x, y, event.getEventTime()));
							if (!tracker.isRecording)
							{
								// The straight-line distances between accepted points add up until
								// the length threshold is passed; then the oriented bounding box
								// of the points is tested once per move.
								tracker.length += (float) Math.hypot(dx, dy);
								if (tracker.length > tracker.lengthThreshold)
								{
									OrientedBoundingBox box = GestureUtils.computeOrientedBoundingBox(tracker.points);
									// Folds the box orientation into 0..90 degrees; for example,
									// -120 becomes 120, then 60.
									float boxAngle = Math.abs(box.orientation);
									if (boxAngle > 90f)
										boxAngle = 180f - boxAngle;
									// The stroke starts recording when the points are square
									// enough, or when the box angle suits the tracker's
									// orientation (below the threshold for vertical, above it
									// otherwise).
									if (box.squareness > tracker.squarenessThreshold
											|| (tracker.orientation == GestureOverlayView.ORIENTATION_VERTICAL ? boxAngle < tracker.angleThreshold : boxAngle > tracker.angleThreshold))
										tracker.isRecording = true;
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (tracker.isDown)
						tracker.touchUp();
					break;
				default:
					break;
			}
			// strokePath is the same object as the tracker's path, so resetting strokePath below
			// also clears the tracker's path.
			strokePath = sketchTrack.path;
			// This raise happens for every event; ACTION_DOWN overwrites it with MOTION, and
			// ACTION_MOVE adds a second raise.
			touchState++;
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
					touchState = MOTION;
					if (vTracker == null)
						vTracker = VelocityTracker.obtain();
					else
						vTracker.clear();
					vTracker.addMovement(event);
					touchActive = true;
					notifyUndoRedo();
					break;
				case MotionEvent.ACTION_UP:
				{
					scratchPath.rewind();
					// The whole stroke is merged on lift. The live pixels drawn during the moves
					// stay in the bitmap and are not repainted from glyphPath.
					mergeStroke(strokePath);
					scratchPath.reset();
					RectF strokeBounds = new RectF();
					strokePath.computeBounds(strokeBounds, false);
					// A tap without movement has zero-size bounds, so it adds no history entry,
					// though mergeStroke still merged its outline.
					if (strokeBounds.width() != 0f || strokeBounds.height() != 0f)
					{
						historyIndex++;
						for (int i = history.size() - 1; i >= historyIndex; i--)
							history.removeElementAt(i);
						history.add(new Path(glyphPath));
					}
					strokePath.reset();
					sketchTrack.clearPoints();
					touchActive = false;
					notifyUndoRedo();
					Log.i("SMAIN", "ACT nop = " + touchState);
					touchState = NO_TOUCH;
					((MainActivity) getContext()).saveSvgState(glyphIndex, exportSvgPath());
					break;
				}
				// Every move repaints the whole stroke so far, not just the new segment, with the
				// same two-paint order as the commit.
				case MotionEvent.ACTION_MOVE:
					touchState++;
					scratchPath.rewind();
					if (erasing)
					{
						bufferCanvas.drawPath(strokePath, maskPaint);
						bufferCanvas.drawPath(strokePath, eraserPaint);
						break;
					}
					bufferCanvas.drawPath(strokePath, eraserPaint);
					bufferCanvas.drawPath(strokePath, maskPaint);
					break;
				// Actions other than down, up and move, such as a second pointer going down,
				// return false without invalidating.
				default:
					return false;
			}
			invalidate();
			// The caller's MotionEvent is rewritten to ACTION_CANCEL after handling, so any later
			// code that reads this same event object sees a cancel.
			event.setAction(MotionEvent.ACTION_CANCEL);
			return true;
		}
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for an unknown colour string. Only
	 * strokePaint takes the new colour; the other paints keep their own colours.
	 */
	public final void setColor(final String colorString)
	{ 
		invalidate();
		brushColor = Color.parseColor(colorString);
	    strokePaint.setColor(brushColor);
	}

	public final void setBrushSize(float newSize)
	{
	    // Rounds, then bumps odd sizes up to the next even value: 25.4 becomes 25, then 26, while
	    // 24 stays 24.
	    brushSize = Math.round(newSize);
	    if (brushSize % 2f != 0f)
	    	brushSize += 1f;
	    strokePaint.setStrokeWidth(brushSize);
	    maskPaint.setStrokeWidth(strokePaint.getStrokeWidth() );
	    // The eraser paint is 6 px narrower than the mask paint, so with size 26 the mask band is
	    // 26 px wide and the eraser core is 20 px. A 3 px rim is left on each side.
	    eraserPaint.setStrokeWidth(maskPaint.getStrokeWidth() - 6);
	    // The pen tip is a rectangle brushSize long and 6 px thick, rotated by angle. At angle 0
	    // its corners are (-h,-3), (h,-3), (h,3) and (-h,3), where h is half the size. The eraser
	    // tip is 3 px shorter at each end and 4 px thick.
	    final float halfSize = brushSize / 2F, cosOfa = (float) Math.cos(Math.toRadians(angle)), sinOfa = (float) Math.sin(Math.toRadians(angle));
	    penTipPath.reset();
	    penTipPath.moveTo(-halfSize * cosOfa + 3 * sinOfa, -3 * cosOfa - halfSize * sinOfa);
	    penTipPath.lineTo(halfSize * cosOfa + 3 * sinOfa, -3 * cosOfa + halfSize * sinOfa);
	    penTipPath.lineTo(halfSize * cosOfa - 3 * sinOfa, 3 * cosOfa + halfSize * sinOfa);
	    penTipPath.lineTo(-halfSize * cosOfa - 3 * sinOfa, 3 * cosOfa - halfSize * sinOfa);
	    penTipPath.close();
	    final float halfLess3 = halfSize - 3;
	    eraserTipPath.reset();
	    eraserTipPath.moveTo(-halfLess3 * cosOfa + 2 * sinOfa, -2 * cosOfa - halfLess3 * sinOfa);
	    eraserTipPath.lineTo(halfLess3 * cosOfa + 2 * sinOfa, -2 * cosOfa + halfLess3 * sinOfa);
	    eraserTipPath.lineTo(halfLess3 * cosOfa - 2 * sinOfa, 2 * cosOfa + halfLess3 * sinOfa);
	    eraserTipPath.lineTo(-halfLess3 * cosOfa - 2 * sinOfa, 2 * cosOfa - halfLess3 * sinOfa);
	    eraserTipPath.close();
	    // Stamping the tip every 1 px along the path, without rotating it to follow the path,
	    // gives a flat, calligraphic nib. These effects apply only when penType is 1.
	    brushDashEffect = new PathDashPathEffect(penTipPath, 1F, 0, PathDashPathEffect.Style.TRANSLATE);
	    eraserDashEffect = new PathDashPathEffect(eraserTipPath, 1F, 0, PathDashPathEffect.Style.TRANSLATE);
	    if (penType == 1)
	    {
		    strokePaint.setPathEffect(brushDashEffect);
		    maskPaint.setPathEffect(brushDashEffect);
		    eraserPaint.setPathEffect(eraserDashEffect);
	    }
	    else
	    {
	    	strokePaint.setPathEffect(null);
		    maskPaint.setPathEffect(null);
		    eraserPaint.setPathEffect(null);
	    }
	}

	public final void setAngle(float newAngle)
	{
	    if (newAngle != angle)
	    {	// rebuild stroke effects with new angle
	    	angle = newAngle;
	    	// brushSize is already even, so calling setBrushSize again keeps the size and only
	    	// rebuilds the tips at the new angle.
	    	setBrushSize(brushSize);
	    }
	}

	public final void setLastBrushSize(float lastSize)
	{
	    lastBrushSize = lastSize;
	}

	/**
	 * The live stroke is drawn in two passes: maskPaint (full width, brush colour) and eraserPaint
	 * (narrower). The transfer modes set here decide how the two passes combine with the bitmap.
	 */
	public final void setErase(boolean iserase)
	{ 
		erasing = iserase;

		if(erasing)
		{
			strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			// While erasing, SRC_IN recolours only pixels already present under the stroke, and
			// the CLEAR core then removes the middle, leaving a dark rim around the erased track.
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			activePath = eraseMaskPath;
		}
		else
		{
			strokePaint.setXfermode(null);
			eraserPaint.setXfermode(null);
			// While drawing, the white core is painted first, and DST_OVER then puts the wider
			// dark band behind it. The dark colour shows only at the rim, which matches the
			// white-fill-plus-outline look of the committed glyph.
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
			activePath = glyphPath;
		}
	}

	public final void clearDrawing()
	{
		// The paths are emptied in place, but history stays untouched; loadGlyph clears it
		// separately.
		bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);//removes all drawing
		setErase(false);
		// A fresh RecordingPath breaks the alias with the tracker's path until the next touch
		// event reassigns strokePath.
		strokePath = new RecordingPath();
		if (glyphPath == null)
			glyphPath = new Path();
		else
			glyphPath.rewind();
		if (eraseMaskPath == null)
			eraseMaskPath = new Path();
		else
			eraseMaskPath.rewind();
		activePath = glyphPath;
		sketchTrack.clearPoints();
		// Fill mode is turned off along with erase mode.
		fillMode = 0;
		invalidate();
	}

	private void setInvertMode(int mode)
	{
	    invertMode = mode;
	    // Mode 0 uses clearFilter and any other value uses invertFilter.
	    bitmapPaint.setColorFilter(invertMode == 0 ? clearFilter : invertFilter);
	}

	public final void setPenType(int typeCode)
	{
	    penType = typeCode;
	    // Uses the effects built by the last setBrushSize call, at its size and angle.
	    strokePaint.setPathEffect(penType == 1 ? brushDashEffect : null);
	    maskPaint.setPathEffect(penType == 1 ? brushDashEffect : null);
	    eraserPaint.setPathEffect(penType == 1 ? eraserDashEffect : null);
	}

	public final void toggleInvertMode()
	{
	    setInvertMode(invertMode == 0 ? 1 : 0);
	    invalidate();
	}

	public final void setFillMode(int mode)
	{
	    // Any non-zero mode becomes 1, and fill mode turns erasing off so the fill adds to the
	    // glyph.
	    fillMode = mode == 0 ? 0 : 1;
	    if (fillMode == 1) 
	    	setErase(false);
	    fillPath.rewind();
	}

	/**
	 * Merges the outline of {newstroke} into glyphPath (subtracts it while erasing),
	 * processing the stroke in 500px long segments.
	 */
	private void mergeStroke(Path newstroke)
	{
		// The stroke outline comes from strokePaint.getFillPath, so its width, round caps and
		// joins, and the nib effect when penType is 1, all shape what gets merged.
		final Region.Op regionOp = erasing ? Region.Op.DIFFERENCE : Region.Op.UNION;

		strokeMeasure.setPath(newstroke, false);
		final float subdivFactor = 500f;
		float start = 0f, end = subdivFactor;
		Path strokeChunk = new Path();
		// getSegment clamps the end to the stroke length. A 1200 px stroke gives chunks 0-500,
		// 500-1000 and 1000-1200, and the loop ends when start reaches the length. An empty stroke
		// changes nothing.
		while (strokeMeasure.getSegment(start, end, strokeChunk, true))
		{
			// The glyph region is rebuilt from the current glyphPath for every chunk, because the
			// previous chunk's result has already been written back into glyphPath.
			glyphPath.computeBounds(boundsF, true);
			boundsF.roundOut(clipRect);
			clipRegion.set(clipRect);
			clipRect.left = clipRect.left < 0 ? 0 : clipRect.left;
			clipRect.right = clipRect.right > (canvasWidth - 1) ? (canvasWidth - 1) : clipRect.right;
			clipRect.top = clipRect.top < 0 ? 0 : clipRect.top;
			clipRect.bottom = clipRect.bottom > (canvasHeight - 1) ? (canvasHeight - 1) : clipRect.bottom;
			clipRegion.setPath(glyphPath, clipRegion);
			scratchPath.rewind();
			// The chunk's outline is clipped to its bounds within the canvas, so any part of a
			// stroke outside the canvas is dropped.
			strokePaint.getFillPath(strokeChunk, scratchPath);
			scratchPath.computeBounds(fillBoundsF, true);
			fillBoundsF.roundOut(fillRect);
			fillRect.left = fillRect.left < 0 ? 0 : fillRect.left;
			fillRect.right = fillRect.right > (canvasWidth - 1) ? (canvasWidth - 1) : fillRect.right;
			fillRect.top = fillRect.top < 0 ? 0 : fillRect.top;
			fillRect.bottom = fillRect.bottom > (canvasHeight - 1) ? (canvasHeight - 1) : fillRect.bottom;
			tempRegion.set(fillRect);
			tempRegion.setPath(scratchPath, tempRegion);
			clipRegion.op(tempRegion, regionOp);
			tempRegion.setEmpty();
			glyphPath.rewind();
			// The region boundary replaces the glyph contours in place, so references to
			// glyphPath, such as activePath, stay valid.
			clipRegion.getBoundaryPath(glyphPath);
			clipRegion.setEmpty();
			strokeChunk.rewind();
			start = end;
			end += subdivFactor;
		}
	}
	/**
	 * Reused for every export and reset afterwards, so each call starts from an empty builder.
	 */
	private RecordingPath svgBuilder = new RecordingPath();
	public final String exportSvgPath()
	{
		// The glyph outline is passed with parameter 1f into svgBuilder, then turned into an SVG
		// path string.
		RecordingPath.simplifyInto(glyphPath, svgBuilder, 1f);
		String svgRepr = svgBuilder.toSvgString();
		svgBuilder.reset();
		return svgRepr;
	}

	public final Path copyGlyphPath(Path copyTarget)
	{
		// Fills the caller's path and returns that same object, so the view's path is never handed
		// out.
		copyTarget.set(glyphPath);
		return copyTarget;
	}

	public final void setDrawingAlpha(int newAplha)
	{
		// Fades the whole buffer on screen; the bitmap pixels themselves are left as they are.
		bitmapPaint.setAlpha(newAplha);
	}

	public final void setFontBase(FontGenerator fontModel)
	{
		// The drawing is cleared only when an earlier model is replaced; the first model set keeps
		// whatever is drawn.
		final boolean hasModel = fontEditor != null;
		fontEditor = (FontEditorJS) fontModel;
		// Sentinel meaning no glyph loaded; saveGlyphIfChanged skips saving while it is set.
		glyphIndex = Integer.MAX_VALUE - 1;
		if (hasModel)
			clearDrawing();

		textPaint = new Paint(glyphFillPaint);
		textPaint.setTypeface(Typeface.MONOSPACE);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(Color.rgb(0xee, 0xee, 0xee));
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeWidth(3f);
		Hashtable<Object, Object> fontParams = new Hashtable<Object, Object>();
		if (fontEditor != null)
			fontEditor.fillFontParameters(fontParams, null);
		// The text size is derived from the current view height, so a call made before layout uses
		// height 0.
		textPaint.setTextSize(FontEditorJS.getTextSize4Rect(getHeight()));
	}

	public final void loadGlyph(int glyphIndex)
	{
		// The current glyph is saved before the clears below, because clearDrawing empties
		// glyphPath. fontEditor must already be set.
		saveGlyphIfChanged();
		clearHistory();
		clearDrawing();
		this.glyphIndex = glyphIndex;
		PathHolder holder = fontEditor.readGlyphSketch(this.glyphIndex);
		if (holder != null)
		{
			glyphPath.rewind();
			if (holder.path != null)
			{
				glyphPath.set(holder.path);
			}
		}
		else
		{
			glyphPath.rewind();
		}
		// The loaded outline becomes the baseline for change detection and the only history entry,
		// at index 0.
		glyphHash = RecordingPath.contourHash(glyphPath);
    	activePath = glyphPath;
    	history.add(new Path(glyphPath));
    	
    	try
    	{
	    	// If no size has arrived yet, bufferCanvas is null. The resulting exception is
	    	// swallowed, and the invalidate is skipped with the drawing.
	    	bufferCanvas.drawColor(0xffffffff, PorterDuff.Mode.CLEAR);
	    	bufferCanvas.drawPath(glyphPath, glyphFillPaint);
			bufferCanvas.drawPath(glyphPath, outlinePaint);
            invalidate();
    	}
    	catch (Exception e)
    	{
    	}
	}

	public final void reloadGlyph()
	{
		// The sentinel Integer.MAX_VALUE - 1 also passes this test and is loaded like any other
		// index.
		if (glyphIndex >= 0)
			loadGlyph(glyphIndex);
	}
	
	public final void saveGlyphIfChanged()
	{
		int hashCode = RecordingPath.contourHash(glyphPath);
		// glyphHash is not updated here, so each later call before the next load compares against
		// the loaded outline again.
		if (glyphHash != hashCode)
		{
			Log.i("SMAIN", " GLYPH CHANGE DETECTED ");
			PathHolder pathHolder = new PathHolder();
			pathHolder.path = new Path(glyphPath);
			if (glyphIndex != Integer.MAX_VALUE - 1)
			{
				// A glyph missing from the font is inserted only if something was drawn; an empty
				// drawing for it is not saved. The holder gets a copy, so loading the next glyph
				// into glyphPath leaves the saved one as it is.
				if (fontEditor.getGlyph(glyphIndex) == null)
					if (!glyphPath.isEmpty())
						fontEditor.insertGlyph(glyphIndex, true);
					else
						pathHolder = null;
				if (pathHolder != null)
					fontEditor.saveGlyphSketch(glyphIndex, pathHolder);
			}
		}
	}
	
	public final void setSimplifiedPath(String srcData)
	{
		// Parses SVG path data while tracking the current point (cpx, cpy), the last control point
		// (clpx, clpy) used for S and T reflection, and the subpath start used by Z.
		int dataLen = srcData.length();
		com.larvalabs.svgandroid.ParserHelper sp = new com.larvalabs.svgandroid.ParserHelper(srcData);
		sp.skipWhitespace();
		final RecordingPath path = new RecordingPath((byte) 0);
        final RectF rec = new RectF();
        float cpx, cpy, clpx, clpy, subPathStartX, subPathStartY;
        cpx = cpy = clpx = clpy = subPathStartX = subPathStartY = 0.0f;
		char cmd = 'x';
		while (sp.pos < dataLen) 
		{
			char nextChar = srcData.charAt(sp.pos);
			// Only digits, '.' and '-' count as the start of a number. Any other character is
			// taken as a command letter and consumed; a number where a letter is expected repeats
			// the previous command.
			if (!Character.isDigit(nextChar) && nextChar != '.' && nextChar != '-')
			{
				cmd = nextChar;
	        	sp.advance();
			}
			else if (cmd == 'M')
				cmd = 'L';
			else if (cmd == 'm')
				cmd = 'l';
			// Reset for every command, so only the command just parsed decides whether its control
			// point is kept for reflection.
			int curveToCurve = 0;	// 1 after curve commands, 0 otherwise

			path.computeBounds(rec, true);
			
			switch (cmd) 
			{
				case 'M':
				case 'm': 
				{
					subPathStartX = sp.nextFloat();
					subPathStartY = sp.nextFloat();
					if (cmd == 'm') 
					{
						// The relative move goes to the path, and the subpath start is then made
						// absolute. From (5,5), "m 2 3" gives a start of (7,8).
						path.rMoveTo(subPathStartX, subPathStartY);
						subPathStartY = cpy + subPathStartY;
						subPathStartX += cpx;
					} else 
					{
						path.moveTo(subPathStartX, subPathStartY);
					}
					cpx = subPathStartX;
					cpy = subPathStartY;
					clpx = cpx;
					clpy = cpy;
					break;
				}
				case 'Z':
				case 'z': 
				{
					path.close();
					cpx = subPathStartX;
					cpy = subPathStartY;
					clpx = cpx;
					clpy = cpy;
					break;
				}

				case 'L':
				case 'l': 
				{
					float x = sp.nextFloat();
					float y = sp.nextFloat();
					if (cmd == 'l') 
					{
						path.rLineTo(x, y);
						cpx += x;
						cpy += y;
					} else 
					{
						path.lineTo(x, y);
						cpx = x;
						cpy = y;
					}
					clpx = cpx;
					clpy = cpy;
					break;
				}
				case 'H':
				case 'h': 
				{
					float x = sp.nextFloat();
					if (cmd == 'h') 
					{
						path.rLineTo(x, 0);
						cpx += x;
					} else 
					{
						path.lineTo(x, cpy);
						cpx = x;
					}
					clpx = cpx;
					clpy = cpy;
					break;
				}
				case 'V':
				case 'v': 
				{
					float y = sp.nextFloat();
					if (cmd == 'v') 
					{
						path.rLineTo(0, y);
						cpy += y;
					} else 
					{
						path.lineTo(cpx, y);
						cpy = y;
					}
					clpx = cpx;
					clpy = cpy;
					break;
				}
				case 'C':
				case 'c': 
				{
					curveToCurve = 1;
					float x1 = sp.nextFloat();
					float y1 = sp.nextFloat();
					float x2 = sp.nextFloat();
					float y2 = sp.nextFloat();
					float x = sp.nextFloat();
					float y = sp.nextFloat();

					if (cmd == 'c') 
					{
						x1 += cpx;
						x2 += cpx;
						x += cpx;
						y1 += cpy;
						y2 += cpy;
						y += cpy;
					}
					path.cubicTo(x1, y1, x2, y2, x, y);
					clpx = x2;
					clpy = y2;
					cpx = x;
					cpy = y;
					break;
				}
				case 'S':
				case 's': 
				{
					curveToCurve = 1;
					float x2 = sp.nextFloat();
					float y2 = sp.nextFloat();
					float x = sp.nextFloat();
					float y = sp.nextFloat();

					if (cmd == 's') 
					{
						x2 += cpx;
						x += cpx;
						y2 += cpy;
						y += cpy;
					}
					// Reflects the previous control point through the current point. With current
					// (10,10) and last control (8,6), the first control becomes (12,14).
					float x1 = 2 * cpx - clpx;
					float y1 = 2 * cpy - clpy;
					path.cubicTo(x1, y1, x2, y2, x, y);
					clpx = x2;
					clpy = y2;
					cpx = x;
					cpy = y;
					break;
				}
				case 'Q':
				case 'q': 
				{
					curveToCurve = 1;
					float x1 = sp.nextFloat();
					float y1 = sp.nextFloat();
					float x = sp.nextFloat();
					float y = sp.nextFloat();

					if (cmd == 'q') 
					{
						x += cpx;
						x1 += cpx;
						y += cpy;
						y1 += cpy;
					}
					path.quadTo(x1, y1, x, y);
					clpx = x1;
					clpy = y1;
					cpx = x;
					cpy = y;
					break;
				}
				case 'T':
				case 't': 
				{
					curveToCurve = 1;
					float x = sp.nextFloat();
					float y = sp.nextFloat();
					if (cmd == 't') 
					{
						x += cpx;
						y += cpy;
					}
					
					// After a non-curve command, clp equals cp, so the reflected control falls on
					// the current point.
					float x1 = 2 * cpx - clpx;
					float y1 = 2 * cpy - clpy;
					path.quadTo(x1, y1, x, y);
					clpx = x1;
					clpy = y1;
					cpx = x;
					cpy = y;
					break;
				}
				case 'A':
				case 'a': 
				{
					float rx = sp.nextFloat();
					float ry = sp.nextFloat();
					float theta = sp.nextFloat();
					// Flags are cast to int and count as set only when exactly 1.
					int largeArc = (int) sp.nextFloat();
					int sweepArc = (int) sp.nextFloat();
					float x = sp.nextFloat();
					float y = sp.nextFloat();

					if (cmd == 'a') 
					{
						x += cpx;
						y += cpy;
					}
					// The arc's end point also becomes the reflection point, so a following S or T
					// reflects nothing.
					UiUtils.addSvgArc(path, cpx, cpy, x, y, rx, ry, theta, largeArc == 1, sweepArc == 1);
					clpx = x;
					clpy = y;
					cpx = x;
					cpy = y;
					break;
				}
				default: 
				{
					// An unknown letter is logged, and one more character is skipped past it.
					Log.w("SVG", "Invalid path command: " + cmd);
					sp.advance();
					break;
				}
			}
			if (curveToCurve == 0) 
			{// non-curve commands reset the control point used for reflection
				clpx = cpx;
				clpy = cpy;
			}
			sp.skipWhitespace();
		}
		String simplePath = path.toSvgString();
		Log.i("SIMPLE", "SIMPLIFIED C2Q ( "+simplePath.length()+" ) : "+simplePath);
		// Hands the parsed path on to the overload below, which replaces the glyph.
		setSimplifiedPath(path);
	}
	
	public final void setSimplifiedPath(RecordingPath recordedPath)
	{
        // glyphPath is rebuilt in place: the new path minus the erase mask, each clipped to the
        // canvas, so parts outside the canvas are dropped.
        glyphPath.rewind();
		glyphPath.addPath(recordedPath);

        Region region = new Region();
        region.setPath(glyphPath, new Region(0, 0, canvasWidth, canvasHeight));
        Region region1 = new Region();
        region1.setPath(eraseMaskPath, new Region(0, 0, canvasWidth, canvasHeight));
		region.op(region1, Region.Op.DIFFERENCE);
		simplifiedPath = new Path();
		region.getBoundaryPath(simplifiedPath);
		glyphPath.rewind();
		glyphPath.addPath(simplifiedPath);
		// The erase mask is used up by this subtraction and emptied.
		eraseMaskPath.rewind();
	
		invalidate();
		
    	bufferCanvas.drawColor(0xffffffff, PorterDuff.Mode.CLEAR);
    	bufferCanvas.drawPath(glyphPath, glyphFillPaint);
		bufferCanvas.drawPath(glyphPath, outlinePaint);
		
		// updating history
		historyIndex++;
		for (int i = history.size() - 1; i >= historyIndex; i--)
			history.removeElementAt(i);
		history.add(new Path(glyphPath));
		notifyUndoRedo();

		invalidate();
	}

	/**
	 * Unites an imported path with the glyph. The caller's path is reset afterwards, so it cannot
	 * be reused.
	 */
	public final void mergePath(Path strokeTrack)
	{
		if (strokeTrack == null || strokeTrack.isEmpty())
			return;
		try
		{
			// The glyph is clipped to the canvas here, and the imported path to its own bounds
			// within the canvas.
			final Region glyphRegion = new Region(0, 0, canvasWidth - 1, canvasHeight - 1);
			final Region strokeRegion = new Region();
			final RectF strokeBounds = new RectF();
			final Rect strokeRect = new Rect();
	        glyphRegion.setPath(glyphPath, glyphRegion);
			strokeTrack.computeBounds(strokeBounds, true);
			strokeBounds.roundOut(strokeRect);
			strokeRect.left = strokeRect.left < 0 ? 0 : strokeRect.left;
			strokeRect.right = strokeRect.right > (canvasWidth - 1) ? (canvasWidth - 1) : strokeRect.right;
			strokeRect.top = strokeRect.top < 0 ? 0 : strokeRect.top;
			strokeRect.bottom = strokeRect.bottom > (canvasHeight - 1) ? (canvasHeight - 1) : strokeRect.bottom;
			strokeRegion.set(strokeRect);
			strokeRegion.setPath(strokeTrack, strokeRegion);
			glyphRegion.op(strokeRegion, Region.Op.UNION);
			strokeRegion.setEmpty();
			// glyphPath keeps its identity and is refilled from the region boundary.
			strokeTrack.reset();
			glyphPath.reset();
			glyphRegion.getBoundaryPath(glyphPath);
			glyphRegion.setEmpty();

			bufferCanvas.drawColor(0xffffffff, PorterDuff.Mode.CLEAR);
	    	bufferCanvas.drawPath(glyphPath, glyphFillPaint);
			bufferCanvas.drawPath(glyphPath, outlinePaint);
		}
		catch (Exception | Error e)
		{  
			e.printStackTrace();
		}
		// The history entry is pushed even after a caught failure, recording glyphPath as it
		// stands.
		historyIndex++;
		for (int i = history.size() - 1; i >= historyIndex; i--)
			history.removeElementAt(i);
		history.add(new Path(glyphPath));
		notifyUndoRedo();
		invalidate();
	}
	
	private Path fillPath;
	private Path simplifiedPath;
	private float brushSize;
	public float lastBrushSize;
	private Path strokePath;
	private Paint strokePaint;
	private Paint bitmapPaint;
	public Paint outlinePaint;
	private Paint hairlinePaint;
	private Paint fillPaint;
	public Paint glyphFillPaint;
	/**
	 * Either glyphPath or eraseMaskPath, depending on the erase mode; fill and clear operations
	 * point it back at glyphPath.
	 */
	public Path activePath;
	public int pendingOps;
	public Path glyphPath;
	public Path eraseMaskPath;
	private Paint maskPaint;
	private Paint eraserPaint;
	private com.thuytrinh.android.collageviews.MultiTouchListener touchDetector;
	
	private void pickFillContour(final float xPos, final float yPos)
	{
		fillPath.rewind();
		Path editPath = new Path(glyphPath);
		// Inverting the fill type makes the region cover the empty space, outside the glyph and
		// inside its holes. A tap on ink returns with fillPath left empty.
		editPath.setFillType(Path.FillType.INVERSE_WINDING);
		Region tmpRegion = new Region(0, 0, getWidth(), getHeight());
		tmpRegion.setPath(editPath, tmpRegion);
		if (!tmpRegion.contains((int)xPos, (int)yPos))
			return;	// fillable area not touched
		PathMeasure pathMeas = new PathMeasure(editPath, false);
		float subPathLen, subPathLens[] = new float[] { 0f, 0f };
		int contourCount = 0;
		Path subPath = new Path(), contours[] = new Path[2];
		int vWidth = getWidth(), vHeight = getHeight();
		tmpRegion = new Region(0, 0, vWidth, vHeight);
		// Each contour is tested on its own as a closed path. A tap in a hole lies inside two of
		// them: the outer outline and the hole's own contour.
		do
		{
			subPathLen = pathMeas.getLength();
			pathMeas.getSegment(0, subPathLen, subPath, true);
			tmpRegion.set(0, 0, vWidth, vHeight);
			tmpRegion.setPath(subPath, tmpRegion);
			if (tmpRegion.contains((int)xPos, (int)yPos))
			{
				try
				{
					// A third contour that contains the tap overflows the two-slot arrays; the
					// exception is caught and the method returns with fillPath still empty.
					subPathLens[contourCount] = subPathLen;
					contours[contourCount] = subPath;
					subPath = new Path();
					contourCount++;
				}
				catch (Exception exc)
				{
					Log.i("SMAIN", "Fill path E********N");
					return;
				}
			}
			else
				subPath.rewind();
		}
		while (pathMeas.nextContour());
		// The shorter of the two contours is kept as the hole. For a letter O tapped in its
		// middle, an outer contour of 400 px and an inner one of 200 px give the inner one.
		if (contourCount == 2)
			fillPath = subPathLens[0] > subPathLens[1] ? contours[1] : contours[0];
	}

	public final void resetTransform()
	{
		// Goes through the overridden setters, so each reset posts its own change event.
		setScaleX(1f);setScaleY(1f);setTranslationX(0f);setTranslationY(0f);
		invalidate();
	}

	public final void stepHistory(final boolean isUndo)
	{
		historyIndex += isUndo ? -1 : 1;
		// Undo past entry 0 clamps the index to 0 and returns early, keeping the glyph shown.
		if (historyIndex < 0)
		{
			historyIndex = 0;
			return;
		}
		bufferCanvas.drawColor(0xffffffff, PorterDuff.Mode.CLEAR);
		try
		{
			// Redo past the last entry throws here; the index is set back to the last entry and
			// the unchanged glyph is repainted. With 3 entries at index 2, redo gives 3, then 2.
			glyphPath.set(history.elementAt(historyIndex));
		}
		catch (Exception e)
		{
			historyIndex = history.size() - 1;
		}
    	bufferCanvas.drawPath(glyphPath, glyphFillPaint);
		bufferCanvas.drawPath(glyphPath, outlinePaint);

		notifyUndoRedo();
		invalidate();
	}

	public final void clearHistory()
	{
		// Leaves glyphPath as it is; loadGlyph adds the new first entry right after this.
		history.clear();
		historyIndex = 0;
		notifyUndoRedo();
	}

	@Override
	public final void setScaleX(float sx)
	{
		super.setScaleX(sx);
		// Each transform setter posts its new value under its own property name, with a null old
		// value, so listeners can mirror the view's transform.
		EventBus.getDefault().post(new PropertyChangeEvent(this, "viewSx", null, sx));
	}

	@Override
	public final void setScaleY(float sy)
	{
		super.setScaleY(sy);
		EventBus.getDefault().post(new PropertyChangeEvent(this, "viewSy", null, sy));
	}

	@Override
	public final void setTranslationX(float dx)
	{
		super.setTranslationX(dx);
		EventBus.getDefault().post(new PropertyChangeEvent(this, "view_xt", null, dx));
	}

	@Override
	public final void setTranslationY(float dy)
	{
		super.setTranslationY(dy);
		EventBus.getDefault().post(new PropertyChangeEvent(this, "view_yt", null, dy));
	}

	@Override
	public final void setPivotX(float px)
	{
		super.setPivotX(px);
		EventBus.getDefault().post(new PropertyChangeEvent(this, "view_xp", null, px));
	}

	@Override
	public final void setPivotY(float py)
	{
		super.setPivotY(py);
		EventBus.getDefault().post(new PropertyChangeEvent(this, "view_yp", null, py));
	}

	public final void resetView()
	{
		setScaleX(1f);setScaleY(1f);setTranslationX(0f);setTranslationY(0f);
	}

	@Override
	protected final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Registered in the constructor; a view attached again after a detach registers again.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	protected final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Paired with the check in onAttachedToWindow, so the view gets no events while detached.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public final void onChange(final PropertyChangeEvent pcEvent)
	{
		String event = pcEvent.getPropertyName();
		// Each property name carries its own payload type in getNewValue; a wrong type throws
		// ClassCastException.
		switch (event)
		{
			case "model":
				FontEditorJS model = (FontEditorJS) pcEvent.getNewValue();
				setFontBase(model);
				break;
			case "img2draw":
				// Only events without a propagation id are merged, and the view is re-enabled
				// afterwards.
				if (pcEvent.getPropagationId() == null)
				{
					Path mergePath = (Path)pcEvent.getNewValue();
					mergePath(mergePath);
					setEnabled(true);
				}
				break;
			case "selectGlyph":
				// Unboxes the Integer payload, so a null value would throw before loadGlyph runs.
				int glyph = (Integer) pcEvent.getNewValue();
				loadGlyph(glyph);
				invalidate();
				break;
			case "drawClip":
				final Path writePath = (Path)pcEvent.getNewValue();
				if (writePath.isEmpty())
					break;

				// For a non-empty clip, only the undo flags are refreshed, 10 ms later, and the
				// drawing is not changed.
				postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						notifyUndoRedo();
					}
				}, 10);
				break;
			case "copyRegion":
				RectF regionRect = (RectF) pcEvent.getNewValue();
				// The part of the glyph inside the rectangle is published under "drawClip" when it
				// is not empty.
				Path regionPath = getRegionPath(regionRect);
				if (regionPath != null && !regionPath.isEmpty())
		    		((MainActivity)getContext()).publishPath("drawClip", regionPath, null);
				break;
		}
	}
	
	public final void notifyUndoRedo()
	{
		// Posts the current flags wrapped in an IntBox under "Undo_Redo".
		IntBox undoState = new IntBox(computeUndoFlags());
		EventBus.getDefault().post(new PropertyChangeEvent(this, "Undo_Redo", null, undoState));
	}

	private int computeUndoFlags()
	{
		int undoFlags = 0;
		// Bit 2 means a later entry exists for redo, and bit 1 means an earlier one exists for
		// undo. For example, 3 entries at index 1 set both.
		if (history.size() - 1 > historyIndex)
			undoFlags |= 2;	// redo
		if (historyIndex > 0)
			undoFlags |= 1;	// undo
		// Bits 4, 8 and 0x10 are held back only while touchState equals MOTION, which is between
		// ACTION_DOWN and the first move. Each move raises the count past it.
		if (!glyphPath.isEmpty() && touchState != MOTION)
			undoFlags |= 4 | 8;
		// Requires the context to be MainActivity. Bit 0x10 reports that a clip is cached under
		// "drawClip".
		if (((MainActivity)getContext()).pathCache.containsKey("drawClip") && touchState != MOTION)
			undoFlags |= 0x10;
		return undoFlags;
	}

	public final IntBox getUndoState()
	{
		return new IntBox(computeUndoFlags());
	}
	
	public final Path getRegionPath(RectF selection)
	{
		// setPath replaces the subject's starting bounds with the glyph clipped to the selection.
		// Rectangle edges are truncated to int.
		final Region subject = new Region(-1000, -1000, getWidth(), getHeight()), boundary = new Region((int)selection.left, (int)selection.top, (int)selection.right, (int)selection.bottom);
		subject.setPath(glyphPath, boundary);
		return subject.getBoundaryPath();
	}
}
