/*
 * Positive-button listener for the create prompt: it inserts a glyph at the shared selected index
 * in the current page's font, then redraws the current page and every page after it. The pager and
 * its shared state are read through the fragment each time, so the fragment's gridViewPager must
 * be set before the prompt is shown.
 */
package com.calrefen.fontmaker.genui;

import android.content.DialogInterface;

import com.calrefen.fontmaker.sp.view.GridViewPager;
import com.calrefen.fontmaker.sp.view.TableView;

final class InsertGlyphConfirmListener implements DialogInterface.OnClickListener {
    private GenericUIFragment fragment;

    InsertGlyphConfirmListener(GenericUIFragment fragment) {
        this.fragment = fragment;
    }

    /** Создание нового глифа
     *
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // glyphCount rises only when insertGlyph reports success. Then this page and every later
        // one up to share.pageCount is redrawn, so tableViews needs that many entries.
        GridViewPager gridViewPager = fragment.gridViewPager;
        // The page shown now; its table carries the font and the shared selection used below.
        TableView tv = gridViewPager.tableViews[gridViewPager.getCurrentItem()];
        if (tv.font.insertGlyph(tv.share.selectedIndex, true))
            tv.glyphCount++;

        tv.invalidate();

        for (int l = gridViewPager.getCurrentItem(); l < gridViewPager.share.pageCount; l++) {
            gridViewPager.tableViews[l].invalidate();
        }
    }
}
