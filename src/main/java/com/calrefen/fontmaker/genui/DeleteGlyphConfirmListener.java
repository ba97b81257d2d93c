/*
 * Positive-button listener for the delete prompt: it removes the glyph at the shared selected
 * index from the current page's font and redraws the page and those after it. It reaches the
 * pager, its tableViews array and the shared state through the fragment, so the fragment's
 * gridViewPager must be set before the prompt is shown.
 */
package com.calrefen.fontmaker.genui;

import android.content.DialogInterface;

import com.calrefen.fontmaker.sp.view.GridViewPager;
import com.calrefen.fontmaker.sp.view.TableView;

/** Удаление выбранного глифа
 *
 */
final class DeleteGlyphConfirmListener implements DialogInterface.OnClickListener {
    private GenericUIFragment fragment;

    DeleteGlyphConfirmListener(GenericUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // glyphCount drops only when deleteGlyph reports success. Then this page and every later
        // one up to share.pageCount is redrawn, so tableViews needs that many entries.
        GridViewPager gridViewPager = fragment.gridViewPager;
        TableView tv = gridViewPager.tableViews[gridViewPager.getCurrentItem()];
        if (tv.font.deleteGlyph(tv.share.selectedIndex))
            tv.glyphCount--;

        tv.invalidate();

        for (int l = gridViewPager.getCurrentItem(); l < gridViewPager.share.pageCount; l++) {
            gridViewPager.tableViews[l].invalidate();
        }
    }
}
