/*
 * Layout numbers, paints and font state shared by the pages of a glyph grid; each TableView copies
 * most fields in setShare, while selectedIndex and metrics are read from here on every draw.
 */
package com.calrefen.fontmaker.sp.view;

import android.graphics.Paint;
import android.graphics.RectF;

import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.MainActivity;

public final class TableShare {

    Paint glyphPaint = new Paint();

    Paint labelPaint = new Paint();

    Paint sketchPaint;

    MainActivity activity;

    int columns;
    int sidePadding;
    /**
     * The pager adapter reads this as its page total.
     */
    public int pageCount;
    public int itemsPerPage;
    // pixels height of all label rows
    float labelHeight;
    // label row
    float labelOffset;
    // label glyph caption
    float gap;

    float rowHeight;
    float topPadding;
    float cellSpacing;
    float cellWidth;
    float cellHeight;
    public float extraSpacing;

    Paint cellPaint;


    Paint borderPaint;


    Paint selectedBorderPaint;

    Paint backgroundPaint;

    public int selectedIndex = 0;
    public FontEditorJS font;

    FontEditorJS.FntMetrics metrics;


    float textSize;


    // paint objects for text and glyph
    Paint textPaint;


    RectF bounds;

    TableShare () {
    }

}
