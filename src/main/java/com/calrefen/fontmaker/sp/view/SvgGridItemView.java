/*
 * Draws one grid cell on a white background: a vector Path when one is set, otherwise a Bitmap,
 * otherwise the plain ImageView content. A path is stroked in black at 3px, moved to the origin,
 * scaled uniformly to fit inside the padding and then centred. A bitmap is stretched separately
 * along each axis to fill the padded area.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

public class SvgGridItemView extends ImageView {
    private Path path = null;
    private Paint paint = new Paint();
    private RectF bounds = new RectF();
    private Matrix scaleMatrix = new Matrix();
    private Matrix translateMatrix = new Matrix();
    private Bitmap bitmap;

    public SvgGridItemView(Context context) {
        super(context);

        this.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Setup paint
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // Draw if available
        if (path != null) {

            // Get path size
            path.computeBounds(bounds,true);
            float pathWidth = bounds.width();
            float pathHeight = bounds.height();

            // Translate path to origin
            path.offset(-bounds.left, -bounds.top);

            // Setup scale
            float scale = Math.min(
                    (canvas.getWidth() - getPaddingLeft() - getPaddingRight()) / pathWidth,
                    (canvas.getHeight() - getPaddingTop() - getPaddingBottom()) / pathHeight);
            // The pivot sits at (3,3), the stroke width, so scaling also shifts the path slightly;
            // the recentring below absorbs that shift.
            scaleMatrix.setScale(scale, scale, paint.getStrokeWidth(), paint.getStrokeWidth());

            // Scale path
            path.transform(scaleMatrix);

            // Recompute dimensions
            path.computeBounds(bounds,true);
            pathWidth = bounds.width();
            pathHeight = bounds.height();

            // Translate path to centered location
            float l = getPaddingLeft() + (canvas.getWidth() - getPaddingLeft() - getPaddingRight() - pathWidth) / 2;
            float t = getPaddingTop() + (canvas.getHeight() - getPaddingTop() - getPaddingBottom() - pathHeight) / 2;
            translateMatrix.setTranslate(l, t);
            path.transform(translateMatrix);

            // Draw path
            canvas.drawPath(path, paint);
        }
        else if (bitmap != null) {
// Calculate the scale.
            int dstWidth = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
            int dstHeight = canvas.getHeight() - getPaddingBottom() - getPaddingTop();
            // The two factors differ whenever the aspect ratios differ, so the bitmap is stretched
            // rather than letterboxed.
            float scaleX = dstWidth / (float) bitmap.getWidth();
            float scaleY = dstHeight / (float) bitmap.getHeight();

// Create a matrix for the scaling and add the scaling data.
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);

// Create a scaled copy of the bitmap.
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

            canvas.drawBitmap(scaledBitmap, getPaddingLeft(), getPaddingTop(), paint);
        }
        else {
            super.onDraw(canvas);
        }
    }

    public void setPath(Path path) {
        this.path = path;
        invalidate();
    }

    /**
     * Unlike setPath, this does not call invalidate, so the view redraws only when something else
     * invalidates it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
