/*
 * Provides an editing surface for a glyph. In SELECT mode a finger drag draws or moves a dashed
 * rectangle, which is announced over the EventBus. In PASTE mode a path from an SVG file, a clip
 * path or a symbol path sits in a child PathView; the block can be stretched by four edge handles
 * and rotated by its bottom-right corner. setImage builds that child and sets the mode, and
 * dispatchTouchEvent takes handle drags before the children see them. onTouchEvent commits the
 * block when a touch reaches this view with no handle active: it maps sourcePath through the
 * child's matrix and hands it to the activity.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.FontGenerator;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;
import com.calrefen.fontmaker.filechooser.utils.FileUtils;
import com.caverock.androidsvg.SVG;

import java.beans.PropertyChangeEvent;

public class SpView extends RelativeLayout {

    /**
     * Used to load assets, to build the child views and to receive committed paths.
     */
    private MainActivity activity;

    /**
     * Follows HANDLE_LEFT (3), so the five handle ids 0 to 4 are distinct; activeHandle uses -1
     * for no handle.
     */
    private static final int HANDLE_ROTATE = 4;
	/**
	 * Public and also written directly by onTouchEvent when a block is committed, so it does not
	 * always pass through setMode.
	 */
	public OP_MODE mode = OP_MODE.IDLE;
	/**
	 * Held in this view's unscaled coordinates. It is posted in events by reference, so receivers
	 * see any later edits to this same object.
	 */
	public RectF selectionRect = new RectF();

	private Matrix matrix = new Matrix();

	private RectF handleBounds = new RectF();

	/**
	 * Child tags are compared by identity in commitPasteView to decide what committing a child
	 * does.
	 */
	private final Object svgTag = new Object();
	private final Object imageTag = new Object();
	private final Object copyTag = new Object();
	private Canvas pasteCanvas;
	private PathView pasteView;
	/**
	 * Path shown by the paste block, in the child's local coordinates; clearPaste sets it to null.
	 */
	private Path sourcePath;

    private float strokeWidth = DensityUtils.dpToPxX(2);
    private int touchState = EditMode.IDLE;
    /**
     * Index of the handle grabbed on ACTION_DOWN, or -1 when the touch is not on a handle.
     */
    private int activeHandle = -1;
    private float touchDownX;
    private float touchDownY;
    private Bitmap tempBitmap;
	private Rect gridBounds = new Rect();
	private RectF gridBoundsRectF = new RectF();
    private Paint selectionPaint; 
    private Paint dashPaint;
    private Paint outlinePaint = new Paint();
	private boolean keepMode;
    private int pasteBorderColor;
	/**
	 * Passed along unchanged with the committed path in publishPath.
	 */
	private Object imageSource;
	private SVG svgDocument;
    
    /**
     * Constructor to be used when creating SpView programatically
     */
    public SpView(Context context) {
        super(context);
        handleBounds.left = 0;
        handleBounds.bottom = 0;
        handleBounds.right = 80;
        handleBounds.top = 80;
        selectionPaint = new Paint();
        selectionPaint.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG|Paint.DEV_KERN_TEXT_FLAG);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setTypeface(Typeface.DEFAULT);
        selectionPaint.setColor(Color.BLUE);
        selectionPaint.setStrokeWidth(3);
        // The context must be a MainActivity; the cast throws for any other context.
        activity = (MainActivity) context;
        
        dashPaint = new Paint(); 
        dashPaint.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG|Paint.DEV_KERN_TEXT_FLAG); 
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setTypeface(Typeface.DEFAULT);
        dashPaint.setColor(Color.BLUE);
        dashPaint.setStrokeWidth(strokeWidth);
        // Dash and gap are both 10 dp long, so the selection outline looks the same on any screen
        // density.
        float f = DensityUtils.dpToPxX(10);
        float[] dashPat = new float[] {0, 0};
        dashPat[0] = f;
        dashPat[1] = f;
        PathEffect effect = new DashPathEffect(dashPat, 80);
        dashPaint.setPathEffect(effect);
        // Overrides the blue set above, so the selection outline is drawn grey.
        dashPaint.setColor(Color.rgb(128, 128, 128));
        
        // Subscribes onChange to the default bus; onAttachedToWindow registers again only if a
        // detach removed this subscription.
        org.greenrobot.eventbus.EventBus.getDefault().register(this); 

        float pad = DensityUtils.dpToPxX(4);
        float leftMargin = DensityUtils.dpToPxX(12);
    	clipPath.addRect(clipRegionRect, Path.Direction.CCW);
    	clipRegion = new Region(0, 0, 3000, 3000);
        clipRegion.setPath(clipPath, clipRegion);
        
        setDrawingCacheEnabled(false);
		setWillNotCacheDrawing(true);
    }
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		outlinePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		canvas.drawColor(Color.argb(0, 255, 255, 255));
        // The rectangle is scaled into screen units and then drawn under an inverse scale, so the
        // dash length and stroke width stay fixed in pixels whatever zoom the view has.
        if (mode == OP_MODE.SELECT) {
        	canvas.save();
        	float sx = getScaleX();
        	float sy = getScaleY();
			selectionScreenRect.set(selectionRect.left*sx, selectionRect.top*sy, selectionRect.right*sx, selectionRect.bottom*sy);
			canvas.scale(1/getScaleX(), 1/getScaleY());
			canvas.drawRect(selectionScreenRect, dashPaint);
			canvas.restore();
        }
		// Children are drawn after the rectangle, so paste blocks and images appear above it.
		super.dispatchDraw(canvas);
	}

    public void setImage(String path) {
    	setImage(path, null);
    }
    
    public void setImage(String path, Object argument) {
    	setImage(path, argument, null);
    }
    
    /**
     * Chooses the action from the file extension. svg, clip and paste_symbol replace any current
     * paste block and enter PASTE mode. jpg and jpeg add a movable image and leave the mode as it
     * is.
     */
    public void setImage(String path, Object argument, String imageSource) {
		this.imageSource = imageSource;
    	// Everything after the last dot is used, so "a.svg" gives "svg". An unmatched extension
    	// falls to default and adds nothing.
    	String ext = path.substring(path.lastIndexOf(".") + 1);
    	switch (ext) {
    	case "svg":
    		if (pasteView != null) this.removeView(pasteView);
    		try { 
        		// Paths under the asset prefix are read through the AssetManager; any other path
        		// is read as a file from storage.
        		if (!path.startsWith("file:///android_asset")) {
	    			byte[] bytes = FileUtils.readFileBytes(path);
	    			String content = new String(bytes);
	    			svgDocument = SVG.getFromString(content);
        		} else {
					// Removes the 22 characters of the asset prefix, including its trailing slash,
					// to get the asset-relative name.
					svgDocument = SVG.getFromAsset(activity.getAssets(), path.substring(22));
        		}
        		if (svgDocument != null) {
        			// Must come before the block is built, because setMode calls clearPaste, which
        			// removes pasteView and sets sourcePath to null.
        			this.setMode(OP_MODE.PASTE);
		    		// The 30 x 30 bitmap only backs the collecting canvas; the canvas and bitmap
		    		// are released as soon as the path has been extracted.
		    		tempBitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		    		pasteCanvas = new SvgPathCanvas(tempBitmap);
		    		
		    		sourcePath = ((SvgPathCanvas) pasteCanvas).collect(svgDocument);
		    		pasteCanvas.setBitmap(null);
		    		pasteCanvas = null;
		    		tempBitmap.recycle();
		    		tempBitmap = null;
		    		
		    		// Returning here leaves the mode at PASTE with no block. The paste branches of
		    		// both touch methods check pasteView, so touches then take the default
		    		// handling.
		    		if (sourcePath==null) return;
		    		if (sourcePath.isEmpty()) return;
		    		
		    		RectF bounds = new RectF();
		    		sourcePath.computeBounds(bounds, true);
		    		
		    		//automatic scaling of the paste path
		    		float pw = bounds.width();
		    		float ph = bounds.height();
		    		float requiredW = getWidth()/2.5f;
		    		float requiredH = getHeight()/2.5f;
		    		float x1 = requiredW/pw;
		    		float y1 = requiredH/ph;
		    		float scale; 
		    		// The block fits 1/2.5 of the view size: the smaller factor is used, whether
		    		// the path is grown or shrunk. A 1000 x 1000 view and a 200 x 100 path give
		    		// min(2, 4) = 2, so the result is 400 x 200.
		    		scale = Math.min(x1, y1);
		    		Matrix m = new Matrix();
					// Moves the path's bounds to start at (1, 1) before scaling, so after scaling
					// the top-left is at (scale, scale).
					m.setTranslate(-bounds.left+1, -bounds.top+1);
					m.postScale(scale, scale);
		    		sourcePath.transform(m);
		    		sourcePath.computeBounds(bounds, true);
		    		
		    		pasteView = new PathView(activity);

		    		// Leaves half an icon width on each side of the path, and the child's size
		    		// includes that margin.
		    		float spacing = pasteView.iconWidth/2f;
		    		pasteView.setPath(sourcePath);
		    		this.addView(pasteView, (int)(bounds.width() + spacing*2), (int)(bounds.height() + spacing*2));
		    		
		    		// The new block is placed at a fixed offset of 10 mm across and 15 mm down.
		    		pasteView.setTranslationX(DensityUtils.mmToPxX(10));
		    		pasteView.setTranslationY(DensityUtils.mmToPxY(15));
		    		// The svgTag makes commitPasteView publish this path when the block is
		    		// released.
		    		pasteView.setTag(svgTag);
		    		pasteView.invalidate();
		    		invalidate();
        		}
			} catch (Exception e) { 
				e.printStackTrace();
			}
    		break;
    	case "jpg":
    	case "jpeg":
    		try {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				ImageView imageView = new ImageView(activity);
				imageView.setImageBitmap(bitmap);
				// Alpha 100 of 255 shows the photo faintly, as a tracing reference.
				imageView.setImageAlpha(100);
				// The multi-touch listener moves this image itself. commitPasteView does nothing
				// for imageTag.
				imageView.setOnTouchListener(new com.thuytrinh.android.collageviews.MultiTouchListener(activity, new SpDoubleTapListener(this, imageView)));
				imageView.setTag(imageTag);
				// The image is shown at one third of its pixel size.
				this.addView(imageView, bitmap.getWidth()/3, bitmap.getHeight()/3);
				imageView.invalidate();
				invalidate();
			} catch (Exception e) { 
				e.printStackTrace();
			} 
    		break;
    	case "clip":
    		try {
	    		if (pasteView != null) this.removeView(pasteView);
	    		this.setMode(OP_MODE.PASTE);
	    		RectF bounds = new RectF();
	    		
	    		// A copy is made, so later changes to the block do not change the caller's path.
	    		sourcePath = new Path((Path)argument);
	    		sourcePath.computeBounds(bounds, true);
	    		
	    		pasteView = new PathView(activity);
	    		float spacing = pasteView.iconWidth/2f;
	    		pasteView.setPath(sourcePath);
	    		pasteView.setBorderColor(pasteBorderColor);
	    		this.addView(pasteView, (int)(bounds.width() + spacing*2), (int)(bounds.height() + spacing*2));
	    		
	    		// Offsets by spacing so the path appears at its original coordinates inside the
	    		// child's margin.
	    		pasteView.setTranslationX(bounds.left - spacing);
	    		pasteView.setTranslationY(bounds.top - spacing);
	    		pasteView.setTag(svgTag);
	    		pasteView.invalidate();
	    		invalidate();
    		} catch (Exception e) { }
    		break;
    	case "paste_symbol":
    		try {
	    		//paste symbol
	    		if (pasteView != null) this.removeView(pasteView);
	    		this.setMode(OP_MODE.PASTE);
	    		RectF bounds = new RectF();
	    		
	    		// Unlike the clip case, this uses the caller's Path object itself rather than a
	    		// copy.
	    		sourcePath = (Path) argument;
	    		sourcePath.computeBounds(bounds, true);
	    		
	    		pasteView = new PathView(activity);
	    		float spacing = pasteView.iconWidth/2f;
	    		pasteView.setPath(sourcePath);
	    		this.addView(pasteView, (int)(bounds.width() + spacing*2), (int)(bounds.height() + spacing*2));

	    		pasteView.setTranslationX(bounds.left - spacing);
	    		pasteView.setTranslationY(bounds.top - spacing);
	    		pasteView.setTag(svgTag);
	    		pasteView.invalidate();
	    		invalidate();
    		} catch (Exception e) { }
    		break;
    	default:
    		break;
    	}
    }

    public void setMode(OP_MODE mode) {
    	setMode(mode, false);
    }
    
    public void setMode(OP_MODE mode, boolean keepMode) {
    	// Any current block is discarded and the selection is emptied before the new mode takes
    	// effect.
    	clearPaste();
		this.mode = mode;
		this.keepMode = keepMode;
    }
    
    private static final int HANDLE_TOP = 0;
    private static final int HANDLE_RIGHT = HANDLE_TOP+1;
    private static final int HANDLE_BOTTOM = HANDLE_RIGHT+1;
    private static final int HANDLE_LEFT = HANDLE_BOTTOM+1;
	/**
	 * Screen position of this view, captured on ACTION_DOWN and reused on every ACTION_MOVE of the
	 * same drag.
	 */
	private int[] loc = new int[] {0, 0};
    /**
     * Hit radius around each handle point, 5 mm.
     */
    private float handleRadius = DensityUtils.mmToPxX(5);
	/**
	 * Centre of the block relative to this view. It is set on ACTION_DOWN and is the rotation
	 * centre during a rotate drag.
	 */
	private float centerY;
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Angle of the bottom-right corner seen from the centre, atan2(ph, pw); it is kept for the
	 * rotate drag.
	 */
	private float cornerAngle;
	private float centerX;
	private Matrix inverseMatrix = new Matrix();
    /**
     * When a block is shown in PASTE mode, checks on ACTION_DOWN whether the finger is on a
     * handle. If it is, the event is consumed so no child sees it, and the following moves resize
     * or rotate the block. Touches away from the handles go to the children as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	boolean consumed = false;
		if (mode == OP_MODE.PASTE && pasteView != null) {
	    	int action = event.getAction();
	    	if (action == MotionEvent.ACTION_DOWN) { //check if any of the handles is chosen
		    	float touchX = event.getRawX();
		    	float touchY = event.getRawY();
				int[] loc2 = new int[] {0, 0};
				pasteView.getLocationInWindow(loc2);
				getLocationOnScreen(loc);
				// Displayed size of the block, including its current scale.
				float pw = pasteView.getScaleX() * pasteView.getWidth();
				float ph = pasteView.getScaleY() * pasteView.getHeight();
				float angle = (float)Math.toRadians(pasteView.getRotation());
				//旋转后的宽度和高度
				float pw2 = (float)(pw * Math.cos(angle) + ph * Math.sin(angle));
				float ph2 = (float)(ph * Math.cos(angle) + pw * Math.sin(angle));

				// Expands to corner + (pw/2·cos − ph/2·sin, pw/2·sin + ph/2·cos), which is the
				// rotated half-size vector added to the corner that getLocationInWindow reports.
				centerX = (float)(loc2[0]-loc[0]) - (float)(ph * Math.sin(angle)) + pw2/2;
				centerY = (float)(loc2[1]-loc[1]) + ph2/2;
				lastTouchX = touchX - loc[0];
				lastTouchY = touchY - loc[1];
				float offX = pasteView.getTranslationX();
				float offY = pasteView.getTranslationY();

				//顶边拖拽
				float x1 = centerX + (float)Math.sin(angle) * ph/2 - lastTouchX;
				float y1 = centerY - (float)Math.cos(angle) * ph/2 - lastTouchY;
				double rx1 = Math.sqrt(x1*x1 + y1*y1);
				if (rx1<handleRadius) {
					activeHandle = HANDLE_TOP;
				} else {  
					//右边拖拽
					x1 = centerX + (float)Math.cos(angle) * pw/2 - lastTouchX;
					y1 = centerY + (float)Math.sin(angle) * pw/2 - lastTouchY;
					rx1 = Math.sqrt(x1*x1 + y1*y1);
					if (rx1<handleRadius) {
						activeHandle = HANDLE_RIGHT;
					} else {
						//底边拖拽
						x1 = centerX - (float)Math.sin(angle) * ph/2 - lastTouchX;
						y1 = centerY + (float)Math.cos(angle) * ph/2 - lastTouchY;
						rx1 = Math.sqrt(x1*x1 + y1*y1);
						if (rx1<handleRadius) {
							activeHandle = HANDLE_BOTTOM;
						} else {
							//左边拖拽
							x1 = centerX - (float)Math.cos(angle) * pw/2 - lastTouchX;
							y1 = centerY - (float)Math.sin(angle) * pw/2 - lastTouchY;
							rx1 = Math.sqrt(x1*x1 + y1*y1);
							if (rx1<handleRadius) {
								activeHandle = HANDLE_LEFT;
							} else {
								//右下角拖拽
								cornerAngle = (float)Math.atan2(ph, pw);
								float cornerDistance = (float)Math.sqrt(pw/2*pw/2 + ph/2*ph/2);

								float rp = cornerAngle + angle;
								float x2 = centerX + (float)Math.cos(rp) * cornerDistance - lastTouchX;
								float y2 = centerY + (float)Math.sin(rp) * cornerDistance - lastTouchY; 

								double rx2 = Math.sqrt(y2*y2 + x2*x2);
								if (rx2<handleRadius) {
									activeHandle = HANDLE_ROTATE;
								} else {
									activeHandle = -1;
								}
							}
						} 
					}
				}
				
				if (activeHandle!=-1) {
					// Pivoting on the centre makes scale and rotation act around the same point
					// that the handle maths uses.
					pasteView.setPivotX(pasteView.getWidth()/2);
					pasteView.setPivotY(pasteView.getHeight()/2);
					pasteView.invalidate();
				}
				
				consumed = activeHandle!=-1;
				if (consumed) {
					// Disables the child's own touch handling until the drag ends at ACTION_UP or
					// ACTION_CANCEL.
					pasteView.touchEnabled = false;
				}
		    } else if (activeHandle!=-1 && action == MotionEvent.ACTION_MOVE) {
				float touchX = event.getRawX();
				float touchY = event.getRawY();
		    	float posX = touchX - loc[0];
		    	float posY = touchY - loc[1];
		    	float scaleX = 1;
		    	float scaleY = 1;
		    	float sx = 1;
		    	float sy = 1;
		    	
		    	float dx1 = 0;
		    	float dy1 = 0;
				// The screen delta is mapped into the block's own axes to get its direction. Each
				// axis keeps the screen magnitude but takes the sign from the local axis, so the
				// block's current scale does not shrink the step.
				inverseMatrix.reset();
				dy1 = posY-lastTouchY;
				dy1 = Math.round(dy1);
				dx1 = posX-lastTouchX;
				dx1 = Math.round(dx1);
				float[] pointer = new float[]{0, 0};
				pointer[0] = dx1;
				pointer[1] = dy1;
				pasteView.getMatrix().invert(inverseMatrix);
				inverseMatrix.mapVectors(pointer);
				pointer[0] = Math.abs(dx1) * Math.signum(pointer[0]);
				pointer[1] = Math.abs(dy1) * Math.signum(pointer[1]);

				float pw = pasteView.getScaleX()*pasteView.getWidth();
				float ph = pasteView.getScaleY()*pasteView.getHeight();
				
				//top edge
				if (activeHandle==HANDLE_TOP) {
					sx = -1;
					sy = -1;
		    		pointer[1] = -pointer[1];
		    		scaleY = (pointer[1]+ph)/ph;
		    	}
		    	//right edge
		    	else if (activeHandle==HANDLE_RIGHT) {
					sx = 1;
					sy = 1;
		    		// For example, with pw = 200 a 20-pixel drag right gives scaleX = 1.1, and
		    		// this is multiplied onto the current scale.
		    		scaleX = (pointer[0]+pw)/pw;
		    	} 
		    	//bottom edge
		    	else if (activeHandle==HANDLE_BOTTOM) {
					sx = 1;
					sy = 1;
		    		scaleY = (pointer[1]+ph)/ph;
		    	} 
		    	//left edge
		    	else if (activeHandle==HANDLE_LEFT) {
					sx = -1;
					sy = -1;
		    		pointer[0] = -pointer[0];
		    		scaleX = (pointer[0]+pw)/pw;
		    	}
		    	if (activeHandle==HANDLE_ROTATE) {
		    		pointer[1] = 0;
		    		pointer[0] = 0;

					// cornerAngle is the corner's angle from the centre, atan2(ph, pw), and is
					// subtracted so the corner stays under the finger. For a square cornerAngle is 45
					// degrees, so a finger at 135 degrees gives a 90 degree rotation.
					float degree = (float) Math.atan2(posY-centerY, posX-centerX)-cornerAngle;
		    		// Rotation uses the centre captured on ACTION_DOWN, so the block turns about a
		    		// fixed point for the whole drag.
		    		pasteView.setRotation((float)Math.toDegrees(degree));
		    	} else {
					int[] src = new int[] {0, 0};
					pasteView.getLocationInWindow(src);
					if (scaleX!=1) {
						float targetSx = scaleX * pasteView.getScaleX();
						
						//determine the correct hotspot. incase the pathblock is flipped
						if (Math.signum(pasteView.getScaleX()) != Math.signum(targetSx)) {
							targetSx = -targetSx;
							if (activeHandle==HANDLE_RIGHT) {
								activeHandle = HANDLE_LEFT;
								pointer[0] = -pointer[0];
								sx = -1;
								sy = -1;
							} else if (activeHandle==HANDLE_LEFT) {
								activeHandle = HANDLE_RIGHT;
								pointer[0] = -pointer[0];
								sx = 1;
								sy = 1;
							}
							//mirror the path horizontally
							PathView block = pasteView;
							RectF pathBounds = new RectF();
							block.flipX = -block.flipX;
							block.path.computeBounds(pathBounds, true);
							block.path.toggleInverseFillType();
							block.flipMatrix.reset();
							block.flipMatrix.setScale(-1, 1);
							block.flipMatrix.preTranslate(-pathBounds.right + block.iconWidth/2f + block.strokeWidth/2f, 0);
							block.path.transform(block.flipMatrix);
							block.path.toggleInverseFillType();
						}
						
						// Limits the scale to the range −5.5 to 10.
						targetSx = Math.max(-5.5f, Math.min(10, targetSx));
						pasteView.setScaleX(targetSx);
					}
					if (scaleY!=1) {
						float targetSy = scaleY * pasteView.getScaleY();
						//determine the correct hotspot. incase the pathblock is flipped 
						if (Math.signum(pasteView.getScaleY()) != Math.signum(targetSy)) {
							targetSy = -targetSy;
							if (activeHandle==HANDLE_TOP) {
								activeHandle = HANDLE_BOTTOM;
							} else if (activeHandle==HANDLE_BOTTOM) {
								activeHandle = HANDLE_TOP;
							}
							//mirror the path vertically
							PathView block = pasteView;
							RectF pathBounds = new RectF();
							block.path.computeBounds(pathBounds, true);
							block.flipY = -block.flipY;
							block.flipMatrix.reset();
							block.flipMatrix.setScale(1, -1);
							block.flipMatrix.preTranslate(0, -pathBounds.bottom + block.iconHeight/2f + block.strokeWidth/2f);
							block.path.transform(block.flipMatrix);
						}

						targetSy = Math.max(-5.5f, Math.min(10, targetSy));
						pasteView.setScaleY(targetSy);
					}
					// Scaling about the centre moves the top-left corner; shifting back by sx or
					// sy times that movement keeps the opposite edge fixed. For example, growing
					// 200 to 220 moves the corner −10: the right handle adds +10, while the left
					// handle adds −10 so that the right edge stays put.
					int[] destination = new int[] {0, 0};
					pasteView.getLocationInWindow(destination);
					pasteView.setTranslationX(pasteView.getTranslationX() - sx*(destination[0]-src[0]));
					
					pasteView.setTranslationY(pasteView.getTranslationY() - sy*(destination[1]-src[1]));
				}
		    	pasteView.invalidate();

				// Deltas are incremental, so each move scales relative to the previous position.
				lastTouchX = posX;
				lastTouchY = posY;

		    	consumed = true;
		    }
	    	// ACTION_CANCEL always resets the handle state. ACTION_UP is consumed only when a
	    	// handle drag is ending.
	    	if (action == MotionEvent.ACTION_CANCEL || 
	    			(action == MotionEvent.ACTION_UP && activeHandle!=-1)) {
	    		activeHandle = -1; 
	    		invalidate();
	    		pasteView.touchEnabled = true;
	    		consumed = true;
	    	}
		}
		
		// Anything not taken by the handle logic goes through normal dispatch to the children and
		// onTouchEvent.
		if (!consumed) {
			consumed = super.dispatchTouchEvent(event);
		}
		return consumed;
	}
	
	public void setPasteAreaBoundaryColor(int color) {
		pasteBorderColor = color;		
	}

    /**
     * SELECT mode without keepMode runs the selection state machine and always consumes. In PASTE
     * mode, a touch that reaches this view with no active handle, meaning no child consumed it,
     * commits the block.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) { 
		boolean consume = false;
		// super.onTouchEvent runs first on every event, but its result is returned only on the
		// paths that fall through.
		boolean superConsumed = super.onTouchEvent(event);
		if (mode == OP_MODE.SELECT && !keepMode) { 
			switch (event.getAction()) {
	        	case MotionEvent.ACTION_DOWN:
	        		touchDownX = event.getX();
	        		touchDownY = event.getY(); 
	        		// The state is chosen only from IDLE: pressing inside a non-empty selection
	        		// moves it, and pressing elsewhere starts a new one.
	        		if (touchState == EditMode.IDLE) {
	        			if (!selectionRect.isEmpty() && selectionRect.contains(touchDownX, touchDownY)) {
	        				touchState = EditMode.MOVE;
	        			} else {
	        				touchState = EditMode.DEFINE;
	        			}
	        		}
	        		invalidate();consume = true;
	        		break;
	        	case MotionEvent.ACTION_MOVE:
	    			// Stops the parent from taking the gesture, for example by scrolling, while
	    			// the rectangle is being dragged.
	    			getParent().requestDisallowInterceptTouchEvent(true);
	        		float x = event.getX();
	        		float y = event.getY(); 
	        		if (touchState == EditMode.DEFINE) {
	        			selectionRect.left = touchDownX;
	        			selectionRect.top = touchDownY;
	        			// Only the far side is clamped, to width − 1 or height − 1; sort then
	        			// orders left/right and top/bottom for drags in any direction.
	        			selectionRect.right = x < getWidth() ? x : getWidth()-1;
	        			selectionRect.bottom = y < getHeight() ? y : getHeight()-1;
	        			selectionRect.sort();
	        		} else if (touchState == EditMode.MOVE) {
	        			float xd = x - touchDownX;
	        			float yd = y - touchDownY;
	        			 
	        			selectionRect.offset(xd, yd);
						// The down point is moved to the current point, so each offset is only the
						// step since the last event.
						touchDownX = x;
						touchDownY = y; 
	        		}
	        		invalidate();consume = true;
	        		break;
	        	case MotionEvent.ACTION_UP:
					getParent().requestDisallowInterceptTouchEvent(false);
	        		float x2 = event.getX();
	        		float y2 = event.getY();
	        		if (touchState == EditMode.DEFINE) {
	        			selectionRect.left = touchDownX;
	        			selectionRect.top = touchDownY;
	        			selectionRect.right = x2 < getWidth() ? x2 : getWidth()-1;
	        			selectionRect.bottom = y2 < getHeight() ? y2 : getHeight()-1;
	        			selectionRect.sort();
	        		} else {  
	        			float xd = x2 - touchDownX;
	        			float yd = y2 - touchDownY;
	        			selectionRect.offset(xd, yd); 
						touchDownX = x2;
						touchDownY = y2;
					}
	        		touchState = EditMode.IDLE;
        			// Announces the finished rectangle; subscribers receive the live selectionRect
        			// object.
        			org.greenrobot.eventbus.EventBus.getDefault().post(new PropertyChangeEvent(this, "Selection", null, selectionRect));
	    			invalidate();consume = true;
	        		break;
	        	case MotionEvent.ACTION_CANCEL:
	    			getParent().requestDisallowInterceptTouchEvent(false);
	    			touchState = EditMode.IDLE;
					// A cancelled gesture discards the selection completely.
					selectionRect.setEmpty();
	    			invalidate();consume = true;
	        		break;
	    	}
    		return consume;
    	} else if (mode == OP_MODE.PASTE) {
	    	//if the block is released then commit it
	    	if (pasteView != null && activeHandle==-1) {
	    		commitPasteView(pasteView);
	    		pasteView = null;
	    		// Set directly rather than through setMode, so the selection rectangle is not
	    		// cleared here.
	    		this.mode = OP_MODE.IDLE;
	    		return true;
			}
    	}
		return superConsumed;
    }
    
    /**
     * Requires pasteView and sourcePath to be set; returns a new path, leaving sourcePath as it
     * is.
     */
    public final Path getTransformedPath() { 
		Matrix m = pasteView.getMatrix(); 
		Path path2 = new Path();
    	sourcePath.transform(m, path2);
    	return path2;
    }
    
    public void setFontBase(FontGenerator base) {
    }
    
    /**
     * Only svgTag children produce output. For them, sourcePath is mapped through the child's
     * translation, rotation and scale into a new path, and then the child is removed.
     */
    public final void commitPasteView(View pasteView) { 
		if (pasteView == null)
			return; 
		Object tag = pasteView.getTag();
		if (tag == svgTag) {
			float r = pasteView.getRotation();
			float psx = pasteView.getScaleX();
			float psy = pasteView.getScaleY();
			float x = pasteView.getTranslationX();
			float y = pasteView.getTranslationY();

			Matrix m = pasteView.getMatrix();
			Path path2 = new Path();
			sourcePath.transform(m, path2);

			// The path is handed to the activity under the "img2draw" name, together with the
			// source that setImage recorded.
			activity.publishPath("img2draw", path2, this.imageSource);
			//remove this view
			this.removeView(pasteView);

		} else if (tag == imageTag) {

		} else if (tag == copyTag) {
			// Announces the current selection rectangle as the region to copy.
			postCopyRegion();
		}
	}
    
    public final void postCopyRegion() { 
    	org.greenrobot.eventbus.EventBus.getDefault().post(new PropertyChangeEvent(this, "copyRegion", null, selectionRect));
    }
     
    private Paint fillPaint = new Paint();
	private RectF selectionScreenRect = new RectF();
	private Region clipRegion;
	private Path clipPath = new Path();
	private RectF clipRegionRect = new RectF(300, 300, 800, 800);
    @org.greenrobot.eventbus.Subscribe
    public void onChange(PropertyChangeEvent event) {
    	String name = event.getPropertyName();
    	switch (name) {
		case "viewSx":
			setScaleX((Float)event.getNewValue());
			break;
		case "viewSy":
			setScaleY((Float)event.getNewValue()); 
			break;
		case "view_xt":
			setTranslationX((Float)event.getNewValue());
			break;
		case "view_yt":
			setTranslationY((Float)event.getNewValue());
			break;
		case "view_xp":
			setPivotX((Float)event.getNewValue());
			break;
		case "view_yp":
			setPivotY((Float)event.getNewValue());
			break;
		case "model":
			this.setFontBase((FontEditorJS) event.getNewValue());
			break;
		}
    }

    /**
     * clear all temporary data
     */
    public final void clearPaste() {
		if (pasteView != null) this.removeView(pasteView);
		pasteView = null;
		sourcePath = null;
		selectionRect.setEmpty();
		// Also ends any SELECT or PASTE mode; setMode then sets the mode it was asked for.
		mode = OP_MODE.IDLE;
	}

	@Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// Registered in the constructor; a view attached again after a detach registers again.
    	if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this))
    		org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

	@Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Removes this view from the bus while it is detached, so events no longer reach it.
    	org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * SELECT allows a drag to define a selection area; PASTE shows a movable path block; IDLE
     * turns off this view's own touch handling.
     */
    public enum OP_MODE {
        IDLE,
        SELECT, //用户可以定义选择区域
        COPY,
        PASTE
    }
}
