/*
 * Positive-button listener for the "New drawing" prompt, acting on the fragment's drawing view.
 */
package com.calrefen.fontmaker.genui;

import android.content.DialogInterface;

final class NewDrawingConfirmListener implements DialogInterface.OnClickListener {
    private GenericUIFragment fragment;

    NewDrawingConfirmListener(GenericUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Confirmed "New drawing": the glyph drawing is cleared before the dialog closes.
        fragment.drawingView.clearDrawing();
        // dismiss rather than cancel, so a confirmed clear runs no cancel listener.
        dialog.dismiss();
    }
}
