/*
 * Positive button of the reset confirmation, reaching the editor through the
 * MoreMenuItemClickListener that built the dialog.
 */
package com.calrefen.fontmaker.ui;

import android.content.DialogInterface;

import com.calrefen.fontmaker.sketch.MainActivity;
import garteto.analytics.Analytics;

/**
 * Confirmed reset: clears the glyph edits in the activity, then reloads the open glyph and the whole
 * grid. The open glyph is reloaded before the clearing too, so its drawing is not saved back after.
 */
final class ResetConfirmListener implements DialogInterface.OnClickListener {
    /**
     * The owner's fragment field is the only way this listener reaches the editor.
     */
    private MoreMenuItemClickListener owner;

    ResetConfirmListener(MoreMenuItemClickListener o) {
        owner = o;
    }

    public void onClick(DialogInterface dialog, int id) {
        owner.fragment.drawingView.reloadGlyph();
        ((MainActivity) owner.fragment.getActivity()).clearGlyphEdits();
        // The second reload picks up the cleared state for the open glyph.
        owner.fragment.drawingView.reloadGlyph();
        // Every glyph in the grid is reloaded, not only the open one.
        owner.fragment.glyphGrid.loadAllGlyphs();

        Analytics.track(Analytics.RESET_FONT);
    }
}
