/*
 * A RecyclerView of glyphs that shows them in one horizontal row or in a grid. Its GlyphAdapter is
 * built lazily in onSizeChanged once a width and a FontEditorJS are known, because the cell size
 * and column count come from the width. Until then the selected position and selection listener
 * wait in fields and are applied when the adapter appears. Detaching drops the adapter, and the
 * next size change builds a fresh one.
 */
package com.calrefen.fontmaker.ui.view.glyphselection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;

import garteto.recent.GlyphAdapter;
import garteto.recent.GlyphRenderTask;
import garteto.recent.GlyphSelector;

public class GlyphSelectionView extends RecyclerView {
    /**
     * The last position asked for, kept even without an adapter; -1 means none.
     */
    private int requestedPosition = -1;
    public int columnCount;
    public GlyphAdapter glyphAdapter;
    private FontEditorJS fontBase;
    private LinearLayoutManager llm;
    private GridLayoutManager glm;
    private GlyphSelector selectionListener;

    public GlyphSelectionView(Context context) {
        super(context);
    }

    public GlyphSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlyphSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!isInEditMode() && w > 0) {
            // Float division then rounding: if 60 dp is 180 px, a 1080 px width gives 6 columns
            // and 1000 px gives 5.56, rounded to 6.
            columnCount = Math.round(w / DensityUtils.dpToPxX(60.0F));
            if (getLayoutManager() instanceof GridLayoutManager) {
                glm.setSpanCount(columnCount);
            }

            if (glyphAdapter == null) {
                if (fontBase != null) {
                    glyphAdapter = new GlyphAdapter(fontBase);
                    setAdapter(glyphAdapter);
                    // Integer cell width, e.g. 1080 / 6 = 180 px; the text size and the centring
                    // offset below both depend on it.
                    glyphAdapter.glyphSize = w / columnCount;
                    // Applies the listener and position stored before the adapter existed.
                    setOnItemSelectedListener(selectionListener);
                    setSelectedPosition(requestedPosition);
                    GlyphAdapter adapter = glyphAdapter;
                    adapter.paint.setTextAlign(Paint.Align.CENTER);
                    adapter.paint.setTypeface(Typeface.MONOSPACE);
                    Paint glyphPaint = adapter.paint;
                    // Scale the text size so one monospace line fills a glyph cell
                    Paint paint = new Paint();
                    paint.setTypeface(Typeface.MONOSPACE);
                    paint.setTextSize(24.0F);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    // Scales 24 by the cell size over the monospace line height at size 24: with a
                    // 28 px line and 180 px cells the size is 180 * 24 / 28, about 154.
                    glyphPaint.setTextSize(adapter.glyphSize * 24.0F / (fontMetrics.bottom - fontMetrics.top));
                    // Kept on the adapter so onDetachedFromWindow can cancel the background
                    // rendering.
                    adapter.renderTask = new GlyphRenderTask(adapter)
                            .execute(new Integer[]{0, adapter.codePoints.length - 1});
                    // Cleared because the adapter now holds the listener.
                    selectionListener = null;
                }
            }
            setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Reuses one horizontal LinearLayoutManager and scrolls so the selected cell is centred: the
     * offset is half the width minus half a cell, e.g. 540 - 90 = 450 px.
     */
    public void setLinear() {
        if (llm == null) {
            llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }
        setLayoutManager(llm);
        if (glyphAdapter != null) {
            llm.scrollToPositionWithOffset(glyphAdapter.selectedPosition, getWidth() / 2 - glyphAdapter.glyphSize / 2);
        }

    }

    /**
     * Does nothing if a grid layout manager is already set; scrolls to the selected cell after
     * switching.
     */
    public void setGrid() {
        if (!(getLayoutManager() instanceof GridLayoutManager)) {
            // Created only once. onSizeChanged later updates its span count when the width
            // changes; before the first size there is no column count yet, so it starts at one.
            if (glm == null) {
                if (columnCount != 0) {
                    glm = new GridLayoutManager(getContext(), columnCount);
                } else {
                    glm = new GridLayoutManager(getContext(), 1);
                }
            }
            setLayoutManager(glm);
            if (glyphAdapter != null) {
                glm.scrollToPosition(glyphAdapter.selectedPosition);
            }
        }
    }

    public void setFontBase(FontEditorJS editorJS) {
        fontBase = editorJS;
    }

    public void setSelectedPosition(int position) {
        setSelectedPosition(position, true);
    }

    /**
     * Moves the highlight and refreshes both the new and old cells; with scroll set it centres the
     * cell like setLinear. The cast also works in grid mode because GridLayoutManager extends
     * LinearLayoutManager.
     */
    public void setSelectedPosition(int position, boolean scroll) {
        if (glyphAdapter != null) {
            int oldPosition = glyphAdapter.selectedPosition;
            glyphAdapter.selectedPosition = position;
            glyphAdapter.notifyItemChanged(glyphAdapter.selectedPosition);
            glyphAdapter.notifyItemChanged(oldPosition);

            if (scroll)
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(glyphAdapter.selectedPosition, getWidth() / 2 - glyphAdapter.glyphSize / 2);
        }
        // Stored even when applied, so onSizeChanged can apply it to an adapter rebuilt after
        // detaching.
        requestedPosition = position;
    }

    /**
     * The adapter gets the listener now if it exists; the field keeps it for an adapter built
     * later.
     */
    public void setOnItemSelectedListener(GlyphSelector listener) {
        if (glyphAdapter != null) {
            glyphAdapter.selector = listener;
        }
        selectionListener = listener;
    }

    public final int getSelectedPosition() {
        // -1 while no adapter exists.
        return glyphAdapter != null ? glyphAdapter.selectedPosition : -1;
    }

    @Override
    public Adapter getAdapter() {
        return glyphAdapter;
    }

    /**
     * Cancels pending rendering and drops the adapter, keeping its listener. A later size change
     * with fontBase set builds a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (glyphAdapter != null) {
            glyphAdapter.renderTask.cancel(true);
            // Kept so the adapter built on re-attach gets the listener back.
            selectionListener = glyphAdapter.selector;
            glyphAdapter = null;
        }
    }
}
