/*
 * Turns an SVG document into one android Path by rendering it onto a canvas that intercepts
 * drawPath. collect resets the accumulated outline, lets AndroidSVG render onto this canvas, and
 * returns a copy, so it can be called again on the same canvas.
 */
package com.calrefen.fontmaker.sp.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.caverock.androidsvg.SVG;

/**
 * A canvas that keeps the outlines an SVG document draws instead of painting them: each drawPath
 * is taken through the current matrix (a stroke as its outline) and united into one Path. The
 * document is fitted to the bitmap's size.
 */
final class SvgPathCanvas extends Canvas {
    private final Path outline = new Path();
    /**
     * Scratch path reused by every drawPath call.
     */
    private final Path piece = new Path();

    SvgPathCanvas(Bitmap bitmap) {
        super(bitmap);
    }

    @Override
    public void drawPath(Path path, Paint paint) {
        piece.reset();
        // A stroke is replaced by its filled outline at the paint's width, so the union treats it
        // like any filled shape.
        if (paint.getStyle() == Paint.Style.STROKE)
            paint.getFillPath(path, piece);
        else
            piece.set(path);
        // Applies the document's current transform, so every piece lands in bitmap coordinates
        // before the union.
        piece.transform(getMatrix());
        outline.op(piece, Path.Op.UNION);
    }

    Path collect(SVG document) {
        outline.reset();
        document.renderToCanvas(this);
        // A copy is returned, so the next collect's reset leaves the caller's path intact.
        return new Path(outline);
    }
}
