/*
 * Forwards a click on the grid's drop-down button to GlyphGrid.expand, then logs a grid-expand
 * analytics event.
 */
package com.calrefen.fontmaker.ui.view.glyphselection;

import android.view.View;

import garteto.analytics.Analytics;

final class DropDownClickListener implements View.OnClickListener {
    private GlyphGrid grid;

    DropDownClickListener(GlyphGrid grid) {
        this.grid = grid;
    }

    @Override
    public final void onClick(View view) {
        grid.expand();
        Analytics.logEvent(Analytics.EVENT_GLYPH_GRID_EXPAND);
    }
}
