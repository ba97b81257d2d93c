/*
 * Overlay view that animates a pasted glyph outline for the editor, driven by a ValueAnimator it
 * listens to. In mode 0 each frame interpolates a rectangle from startRect to endRect and maps
 * glyphPath into it. In mode 1 it cross-fades: glyphPath is drawn with falling alpha while
 * fadingPath, and overlayPath when not empty, is drawn with rising alpha. Callers fill the paths,
 * rects, paints and mode, add the view to the container and start the animator. finish, reached on
 * end or cancel, removes the view, restores full alpha on the editor views and re-enables drawing.
 */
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

final class PasteAnimationView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    EditorFragment editor;
    FrameLayout container;
    ValueAnimator animator;
    RectF startRect = new RectF();
    RectF endRect = new RectF();
    private RectF currentRect = new RectF();
    Path glyphPath = new Path();
    Path fadingPath = new Path();
    Path overlayPath = new Path();
    private Matrix transform = new Matrix();
    private int alpha = 0;
    Paint glyphPaint = new Paint();
    Paint fadePaint = new Paint();
    Paint overlayPaint = new Paint();
    int mode = 0; // 0 - fly to lettter pane , 1 - fade in over the glyph
    int originX;
    int originY;
    private Path transformedPath = new Path();

    /**
     * Removes every listener so the animator no longer calls into this view, then drops the editor
     * and container references; finish must not run after this, since it uses both.
     */
    static void release(PasteAnimationView view) {
        if (view.animator != null) {
            view.animator.removeAllUpdateListeners();
            view.animator.removeAllListeners();
        }
        view.editor = null;
        view.container = null;
    }

    public PasteAnimationView(@NonNull EditorFragment editor) {
        super(editor.getActivity());
        this.editor = editor;
        container = this.editor.glyphContainer;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float ratio = animation.getAnimatedFraction();
        if (mode == 0) {
            // Width and height are interpolated, and right/bottom are then derived from them.
            // Example: start width 100, end 50, ratio 0.5 gives 75; left 0 to 200 gives 100, so
            // right is 175.
            float scaleX = (startRect.width() + ratio * (endRect.width() - startRect.width()));
            float scaleY = (startRect.height() + ratio * (endRect.height() - startRect.height()));
            currentRect.left = startRect.left + ratio * (endRect.left - startRect.left);
            currentRect.top = startRect.top + ratio * (endRect.top - startRect.top);
            currentRect.right = currentRect.left + scaleX;
            currentRect.bottom = currentRect.top + scaleY;
            transform.reset();
            // FILL scales x and y separately, so any path laid out inside startRect lands
            // proportionally inside currentRect.
            transform.setRectToRect(startRect, currentRect, Matrix.ScaleToFit.FILL);

        } else {
            // Fades from 255 at the start to 0 at the end; for example, ratio 0.25 gives 191.
            alpha = (int) ((1f - ratio) * 255f);
        }

        invalidate();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        finish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        finish();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Runs on both end and cancel. The three paths are reset, so the next animation starts from
     * empty paths.
     */
    public void finish() {
        container.removeView(PasteAnimationView.this);
        editor.drawingView.setDrawingAlpha(255);
        editor.symbolView.setDrawingAlpha(255);
        editor.drawingView.invalidate();
        editor.symbolView.invalidate();
        glyphPath.reset();
        fadingPath.reset();
        overlayPath.reset();
        editor.drawingView.setEnabled(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mode == 0) {
            // rewind empties the reused output path but keeps its storage, avoiding a new Path on
            // every frame.
            transformedPath.rewind();
            glyphPath.transform(transform, transformedPath);
            canvas.drawPath(transformedPath, glyphPaint);
        } else {

            fadePaint.setAlpha(alpha);
            canvas.drawPath(glyphPath, fadePaint);
            // The old glyph fades out with fadePaint while the new outline and the overlay fade
            // in; the two alphas always add up to 255.
            glyphPaint.setAlpha(255 - alpha);
            if (!overlayPath.isEmpty()) {
                overlayPaint.setAlpha(255 - alpha);
                canvas.drawPath(overlayPath, overlayPaint);
            }
            canvas.drawPath(fadingPath, glyphPaint);
        }
    }
}
