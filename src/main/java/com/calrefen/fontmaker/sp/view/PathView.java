/*
 * Shows a path as a faint fill inside a selection frame that has four midpoint handles and a
 * rotate icon at the bottom-right corner. While touch is enabled, touches go to a
 * MultiTouchListener. setPath moves a new path so its top-left sits inside the frame. Every draw
 * rescales the stored path in place to fill the view less one icon size, then moves it back inside
 * the frame. The frame is drawn with the canvas scale undone, so its lines, handles and icon keep
 * their pixel size however the view is scaled.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;

public class PathView extends View implements View.OnTouchListener {
	/**
	 * Starts as a circle plus an oval, and is transformed in place by setPath and by each onDraw.
	 */
	Path path;
	Matrix transform;
	Matrix flipMatrix = new Matrix();
	float flipX = 1f, flipY = 1f;	// -1 while mirrored on that axis
	/**
	 * Size of the rotate bitmap: half of it insets the frame from the view edges, and the whole of
	 * it is kept free when the path is fitted.
	 */
	float iconHeight;
	float iconWidth;
	boolean touchEnabled;
	float strokeWidth;
	private Paint pathPaint;
	private Paint handlePaint;
	private Bitmap rotateIcon;
	private RectF handleRect;
	private float handleSize;
	float scaleX;
	float scaleY;
	private com.thuytrinh.android.collageviews.MultiTouchListener touchHandler;

	public PathView(Context context) {
		super(context);
		strokeWidth = DensityUtils.dpToPxX(2);
		handleSize = DensityUtils.dpToPxX(12);
		handleRect = new RectF();
		rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_edit_rotate);
		transform = new Matrix();
		scaleX = scaleY = 1;
		touchEnabled = true;
		pathPaint = new Paint();
		pathPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		pathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		pathPaint.setTypeface(Typeface.DEFAULT);
		pathPaint.setColor(Color.BLACK);
		pathPaint.setStrokeWidth(1f);

		handlePaint = new Paint(pathPaint);
		handlePaint.setStrokeWidth(strokeWidth);
		handlePaint.setStyle(Paint.Style.STROKE);
		handlePaint.setStrokeWidth(strokeWidth);
		handlePaint.setColor(Color.rgb(255, 107, 107));

		path = new Path();
		path.addCircle(150, 150, 100, Path.Direction.CCW);
		path.addOval(new RectF(0, 0, 300, 200), Path.Direction.CCW);

		// Alpha 30 of 255 draws the path as a faint fill beneath the opaque frame.
		pathPaint.setAlpha(30);
		touchHandler = new com.thuytrinh.android.collageviews.MultiTouchListener(context, null);
		setOnTouchListener(this);
		setDrawingCacheEnabled(false);
		setWillNotCacheDrawing(true);
		iconHeight = rotateIcon.getHeight();
		iconWidth = rotateIcon.getWidth();
	}

	public void setPath(Path path) {
		// The caller's Path object is kept and modified in place, not copied.
		this.path = path;
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		transform.reset();
		// Moves the bounds' top-left to half an icon plus half a stroke. For example, a left edge
		// of 10 with a 48px icon and 4px stroke shifts x by -10 + 24 + 2 = 16.
		transform.setTranslate(-bounds.left + (iconWidth / 2) + (strokeWidth / 2), -bounds.top + (iconHeight / 2) + (strokeWidth / 2));
		path.transform(transform);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();
		// Canvas size times the view scale, drawn under the inverse scale, so the frame spans the
		// scaled view while strokes, handles and the icon keep their pixel size.
		float w = canvas.getWidth() * getScaleX();
		float h = canvas.getHeight() * getScaleY();
		canvas.scale(1f / getScaleX(), 1f / getScaleY());
		// s is half a handle plus half a stroke. Each edge line stops s short of its midpoint so
		// the square handle sits in the gap; for example, a 24px handle and a 4px stroke give s =
		// 14.
		float s = (handleSize + strokeWidth) / 2;
		canvas.drawLine(iconWidth / 2, iconHeight / 2, w / 2 - s, iconHeight / 2, handlePaint);
		canvas.drawLine(w / 2 + s, iconHeight / 2, w - iconWidth / 2, iconHeight / 2, handlePaint);
		canvas.drawLine(w - iconWidth / 2, iconHeight / 2, w - iconWidth / 2, h / 2 - s, handlePaint);
		canvas.drawLine(w - iconWidth / 2, h / 2 + s, w - iconWidth / 2, h - iconHeight / 2, handlePaint);
		canvas.drawLine(w - iconWidth / 2, h - iconHeight / 2, w / 2 + s, h - iconHeight / 2, handlePaint);
		canvas.drawLine(iconWidth / 2, h - iconHeight / 2, w / 2 - s, h - iconHeight / 2, handlePaint);
		canvas.drawLine(iconWidth / 2, iconHeight / 2, iconWidth / 2, h / 2 - s, handlePaint);
		canvas.drawLine(iconWidth / 2, h / 2 + s, iconWidth / 2, h - iconHeight / 2, handlePaint);
		handleRect.set(w / 2 - s, iconHeight / 2 - s, w / 2 + s, iconHeight / 2 + s);
		canvas.drawRoundRect(handleRect, 3f, 3f, handlePaint);
		handleRect.set(w / 2 - s, h - iconHeight / 2 - s, w / 2 + s, h - iconHeight / 2 + s);
		canvas.drawRoundRect(handleRect, 3f, 3f, handlePaint);
		handleRect.set(iconWidth / 2 - s, h / 2 - s, iconWidth / 2 + s, h / 2 + s);
		canvas.drawRoundRect(handleRect, 3f, 3f, handlePaint);
		handleRect.set(w - iconWidth / 2  - s, h / 2 - s, w - iconWidth / 2 + s, h / 2 + s);
		canvas.drawRoundRect(handleRect, 3f, 3f, handlePaint);
		// The rotate icon fills the bottom-right corner, centred on the frame corner.
		canvas.drawBitmap(rotateIcon, w - iconWidth, h - iconHeight, handlePaint);
		canvas.restore();
		// The path is refitted on every draw, after the restore, so it uses the view's own scale.
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		transform.reset();
		// Stretches each axis separately to the view size less one icon, so the aspect ratio is
		// not kept. For example, a 100x50 path in a 348x248 view with a 48px icon scales by 3 and
		// 4.
		transform.setScale((getWidth() - iconWidth) / bounds.width(), (getHeight() - iconHeight) / bounds.height());
		path.transform(transform);
		path.computeBounds(bounds, true);
		transform.reset();
		// Scaling moved the path, so its bounds are recomputed and it is translated back inside
		// the frame, as in setPath.
		transform.setTranslate(-bounds.left + (iconWidth / 2) + (strokeWidth / 2), -bounds.top + (iconHeight / 2) + (strokeWidth / 2));
		path.transform(transform);
		canvas.drawPath(path, pathPaint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (touchEnabled) {
			// Consumes every event while touch is enabled; returning false when disabled lets
			// events pass on.
			touchHandler.onTouch(this, event);
			return true;
		} else {
			return false;
		}
	}

	public void setBorderColor(int color) {
		handlePaint.setColor(color);
	}
}
