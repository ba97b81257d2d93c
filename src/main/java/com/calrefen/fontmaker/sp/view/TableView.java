/*
 * Draws one page of a glyph grid inside a card: each cell gets a label strip with the glyph's
 * character or hex code point and a rounded border box holding the glyph, drawn from its sketch,
 * its rendered outline or, failing both, its character as text. setShare must run before drawing,
 * since it copies layout numbers and paints from the shared TableShare; setPageIndex picks which
 * slice of glyphs the page shows. Touches go to a gesture detector driving a TableTapListener, and
 * the glyph whose index matches the share's selection gets the selected border paint.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.CardView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;

@Deprecated
public class TableView extends CardView {

// ==========================================================================================
// VARIABLE INITIALIZATION


// CALCULATED DIMENSIONS

    int pageIndex;
    int itemsPerPage;
    int columns;

    float cellWidth;
    float rowHeight;

    private float cellHeight;
    private float labelHeight;
    private float labelOffset;
    private float gap;

    private Paint pathPaint = new Paint ();
    // 5 shows the character itself, 2 its hexadecimal code point
    private int displayMode = 5;
    public FontEditorJS font;
    public TableShare share;

    private TextPaint ellipsisPaint;

    private Paint glyphPaint = new Paint (), labelTextPaint = new Paint ();

    private Paint textPaint;
    private Paint backgroundPaint;

    private Paint borderPaint;
    private Paint selectedBorderPaint;


    public int glyphCount = 0;
    /**
     * Holds the code point's chars for the text fallback in onDraw; replaced on each use.
     */
    private char[] chars = {'E', 'E', 'E', 'E', 'E', 'E'};
    private GestureDetector gestureDetector;

    public TableView (Context context) {
        super (context);
        scratchPath = new Path ();
        gestureHandler = new TableTapListener (this);
        gestureDetector = new GestureDetector (context, gestureHandler);

        // Setting card view margin, padding and radius
        setUseCompatPadding (true);
        setRadius (DensityUtils.dpToPxX (6));
        // Sets 8 pixels of horizontal padding while keeping the current vertical padding.
        setPadding (8, getPaddingTop (), 8, getPaddingBottom ());
    }

    @Override
    protected void onSizeChanged (int w, int h, int ow, int oh) {
        super.onSizeChanged (w, h, ow, oh);
    }

    public void setPageSize (int width, int height) {
    }

    public void setPageIndex (int index) {
        pageIndex = index;
    }

    /**
     * Sets only the font and glyph count; layout numbers and paints still come from setShare.
     */
    public void setFontBase (FontEditorJS font) {
        this.font = font;
        glyphCount = this.font.getGlyphNumber ();
    }

    @Override
    public void onDraw (Canvas canvas) {

        // for grid mode

        int rowStart = pageIndex * itemsPerPage;

        // j walks every slot of the page and i = rowStart + j is the global glyph index; e.g. page
        // 2 with 12 items per page starts at glyph 24.
        for (int j = 0; j < itemsPerPage; j++) {

            // stop after the last glyph once the current row is complete
            if (!(rowStart + j < glyphCount || (rowStart + j) % columns != 0)) break;

            int i = rowStart + j;

            // checking condition if glyph is present
            Paint paint = pathPaint;
            boolean isDataAvailable = true;
            // Slots after the last glyph within its row are drawn as empty cells: a label for
            // placeholder code point 32 and a border, with no glyph.
            if (i >= glyphCount) {
                if (i % columns == 0) {
                    continue;
                } else {
                    isDataAvailable = false;
                }
            }

            int val = 32;

            // Column comes from i % columns and row from the index within the page divided by
            // columns; e.g. 4 columns, 12 per page and i 17 give column 1 and row (17 % 12) / 4 =
            // 1, so left is cellWidth and top is rowHeight.
            RectF parent = new RectF (
                    ((cellWidth) * (i % columns)) + getPaddingLeft () * 0,
                    rowHeight * (((i % itemsPerPage) / columns)),
                    ((cellWidth) * (i % columns)) + (cellWidth),
                    (rowHeight * ((i % itemsPerPage) / columns)) + rowHeight
            );

            if (isDataAvailable) {
                val = font.getCodePoint (i);
            }

            // In the first row the strip runs from 0 to labelOffset + labelHeight; in other rows
            // it starts labelOffset below the cell top and is labelHeight tall.
            RectF labelText = new RectF (parent);
            labelText.top += parent.top == 0 ? 0 : labelOffset;
            labelText.bottom = (labelText.top == 0 ? labelOffset : labelText.top) + labelHeight;

            canvas.drawRect (labelText, backgroundPaint);
            String unicode = "";

            // E.g. code point 233 is shown as E9 in mode 2.
            if (displayMode == 2) {
                unicode = Integer.toHexString (val).toUpperCase ();
            } else if (displayMode == 5) {
                char[] c = Character.toChars (val);
                unicode = String.valueOf (c);
            }

            if (unicode == null) {
                unicode = "";
            }

            // The label is cut with a trailing ellipsis to the strip width, measured with the copy
            // of textPaint made in setShare.
            String txt = String.valueOf (TextUtils.ellipsize (
                    unicode,
                    ellipsisPaint,
                    labelText.right - labelText.left,
                    TextUtils.TruncateAt.END)
            );

            if (txt == null) txt = "NULL";
            // The baseline sits so descenders end 3 pixels above the strip bottom.
            canvas.drawText (txt, (labelText.right + labelText.left) / 2, labelText.bottom - textPaint.descent () - 3, textPaint);


            // The border box fills the cell below the label strip and gap, inset 1 pixel on each
            // side so neighbouring borders do not touch.
            RectF borderBox = new RectF (
                    parent.left + 1,
                    labelText.bottom + gap + 1,
                    parent.right - 1,
                    parent.bottom - 1
            );

            // The selection is read from share at draw time, so a page shows a new selection once
            // it is redrawn.
            canvas.drawRoundRect (borderBox, 10, 10, i != share.selectedIndex ? borderPaint : selectedBorderPaint);

            if (isDataAvailable) {

                // Outline choice, in order: the glyph's sketch in glyphPaint, then its rendered
                // outline in pathPaint, then its character as text centred in the box near its
                // bottom.
                Path path = font.getGlyphSketchInBox (i, share.metrics, borderBox);
                if (path != null) {
                    canvas.drawPath (path, glyphPaint);
                } else {
                    path = font.renderGlyphPathInBox (i, borderBox, share.metrics);
                    if (path != null && !path.isEmpty ()) {
                        canvas.drawPath (path, paint);
                    } else {
                        scratchPath.rewind ();
                        chars = Character.toChars (font.getCodePoint (i));
                        canvas.drawText (String.valueOf (chars), borderBox.centerX (), borderBox.bottom - labelTextPaint.descent (), labelTextPaint);
                    }
                }
            }
        }
    }

    /**
     * Every touch goes to the detector and is claimed, so the card receives the whole gesture.
     */
    @Override
    public boolean onTouchEvent (MotionEvent event) {
        gestureDetector.onTouchEvent (event);
        return true;
    }

    @Override
    public void onVisibilityChanged (View changedView, int visibility) {
        super.onVisibilityChanged (changedView, visibility);
    }

    @Override
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow ();
    }

    // declaring variable for non-drawable part in onDraw
    private TableTapListener gestureHandler;
    private Path scratchPath;

    /**
     * Copies layout numbers and paints from the share; optional paints keep this view's own when
     * the share's are null, while textPaint and backgroundPaint are taken as they are and
     * textPaint must be non-null since its size is set here. The share's font must be set, as its
     * glyph count is read.
     */
    public final void setShare (TableShare fontShare) {
        share = fontShare;
        font = fontShare.font;
        glyphCount = font.getGlyphNumber ();

        if (share.glyphPaint != null) pathPaint = share.glyphPaint;
        if (share.sketchPaint != null) glyphPaint = share.sketchPaint;
        if (share.labelPaint != null) labelTextPaint = share.labelPaint;
        if (share.borderPaint != null) borderPaint = share.borderPaint;
        if (share.selectedBorderPaint != null) selectedBorderPaint = share.selectedBorderPaint;

        textPaint = fontShare.textPaint;
        backgroundPaint = fontShare.backgroundPaint;

        columns = fontShare.columns;
        itemsPerPage = fontShare.itemsPerPage;
        cellWidth = fontShare.cellWidth;
        cellHeight = fontShare.cellHeight;
        rowHeight = share.rowHeight;
        labelHeight = share.labelHeight;
        labelOffset = share.labelOffset;
        gap = share.gap;
        // The size is set on the shared paint, so it applies to every page using this share; the
        // ellipsis paint is copied afterwards so it measures with that size.
        textPaint.setTextSize (fontShare.textSize);
        ellipsisPaint = new TextPaint (textPaint);
    }
}
