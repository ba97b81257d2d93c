/*
 * Draws a glyph preview tile: a translucent grey rounded rectangle and, once the linked SymbolView
 * has a font, the outline of the code point at its selectedIndex. The paints, bounds and path are
 * built once and reused on every draw call.
 */
package com.calrefen.fontmaker.sp.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.calrefen.fontmaker.sketch.FontEditorJS;

import static com.calrefen.fontmaker.filechooser.utils.DensityUtils.dpToPxX;

public final class GlyphDrawable extends Drawable {
    private Paint backgroundPaint = new Paint();
    private Paint textPaint = new Paint();
    private RectF textBounds = new RectF();
    private RectF cellBounds;
    private float textSize;
    private SymbolView symbolView;
    private Path glyphPath;

    public GlyphDrawable(SymbolView symbolView) {
        backgroundPaint.setColor(Color.rgb(225, 225, 225));
        // Must come after setColor, because Color.rgb gives an opaque color and setColor replaces
        // the alpha too; 153 of 255 is about 60 percent opacity.
        backgroundPaint.setAlpha(153);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The cell is 48 dp wide (8 to 56) and 44 dp tall (12 to 56).
        cellBounds = new RectF(dpToPxX(8), dpToPxX(12), dpToPxX(56), dpToPxX(56));

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.rgb(132, 132, 132));
        textSize = FontEditorJS.getTextSize4Height(dpToPxX(48));
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setTextSize(textSize);

        this.symbolView = symbolView;
        glyphPath = new Path();
    }
    @Override
    public final void draw(Canvas canvas) {
        canvas.drawRoundRect(cellBounds,
                dpToPxX(6),
                dpToPxX(6),
                backgroundPaint);

        if (symbolView.font == null)
            return;

        // toChars gives one char, or a surrogate pair for code points above U+FFFF, so c.length is
        // 1 or 2.
        char c[] = Character.toChars(symbolView.font.getCodePoint(symbolView.selectedIndex));
        // The center alignment centers the outline on the cell's horizontal middle, with its
        // baseline on the cell bottom; the vertical position is corrected below.
        textPaint.getTextPath(c, 0, c.length, cellBounds.centerX(), cellBounds.bottom, glyphPath);
        glyphPath.computeBounds(textBounds, true);
        // Centers vertically by the glyph's measured bounds rather than font metrics. With a cell
        // top of 12, a cell height of 44 and a glyph 30 tall, the glyph top moves to 12 + (44 -
        // 30) / 2 = 19.
        glyphPath.offset(0, (float) cellBounds.top + (cellBounds.height() - textBounds.height()) / 2f - textBounds.top);
        canvas.drawPath(glyphPath, textPaint);
    }

    @Override
    public final void setAlpha(int alpha) {

    }

    @Override
    public final void setColorFilter(ColorFilter cf) {

    }

    @Override
    public final int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
