package com.calrefen.fontmaker.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Overlay for EditorFragment.changeGlyph. Mode 0 flies startPath from startBounds to endBounds.
 * Mode 1 cross-fades startPath out and endPath (with hintPath) in.
 */
final class GlyphZoomAnimator extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    EditorFragment fragment;
    FrameLayout container;
    ValueAnimator animator;
    RectF startBounds = new RectF();
    RectF endBounds = new RectF();
    private RectF currentBounds = new RectF();
    Path startPath = new Path();
    Path endPath = new Path();
    Path hintPath = new Path();
    private Matrix transform = new Matrix();
    private int alpha = 0;
    Paint startPaint = new Paint();
    Paint endPaint = new Paint();
    Paint hintPaint = new Paint();
    int mode = 0; // 0 - zoom from the grid cell, 1 - fade in over the editor
    int offsetX;
    int offsetY;
    private Path transformedPath = new Path();

    public GlyphZoomAnimator(@NonNull EditorFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        container = this.fragment.glyphContainer;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float ratio = animation.getAnimatedFraction();
        if (mode == 0) {
            float scaleX = (startBounds.width() + ratio * (endBounds.width() - startBounds.width()));
            float scaleY = (startBounds.height() + ratio * (endBounds.height() - startBounds.height()));
            currentBounds.left = startBounds.left + ratio * (endBounds.left - startBounds.left);
            currentBounds.top = startBounds.top + ratio * (endBounds.top - startBounds.top);
            currentBounds.right = currentBounds.left + scaleX;
            currentBounds.bottom = currentBounds.top + scaleY;
            transform.reset();
            transform.setRectToRect(startBounds, currentBounds, Matrix.ScaleToFit.FILL);
        } else {
            alpha = (int) ((1f - ratio) * 255f);
        }

        invalidate();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        complete();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        complete();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Ends the change: removes this view, restores full opacity on both editor views and
     * re-enables drawing.
     */
    public void complete() {
        container.removeView(GlyphZoomAnimator.this);
        fragment.drawingView.setDrawingAlpha(255);
        fragment.symbolView.setDrawingAlpha(255);
        fragment.drawingView.invalidate();
        fragment.symbolView.invalidate();
        startPath.reset();
        endPath.reset();
        hintPath.reset();
        fragment.drawingView.setEnabled(true);
    }

    /**
     * Cancels a running zoom (which completes it), then detaches the animator listeners and drops
     * the fragment and container references.
     */
    public void finish() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }
        fragment = null;
        container = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mode == 0) {
            transformedPath.rewind();
            startPath.transform(transform, transformedPath);
            canvas.drawPath(transformedPath, endPaint);
        } else {
            startPaint.setAlpha(alpha);
            canvas.drawPath(startPath, startPaint);
            endPaint.setAlpha(255 - alpha);
            if (!hintPath.isEmpty()) {
                hintPaint.setAlpha(255 - alpha);
                canvas.drawPath(hintPath, hintPaint);
            }
            canvas.drawPath(endPath, endPaint);
        }
    }
}
