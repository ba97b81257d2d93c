/*
 * Click handler for the large-brush button in the brush dialog; it acts on the fragment's drawing
 * view and closes the dialog it was given.
 */
package com.calrefen.fontmaker.genui;

import android.app.Dialog;
import android.view.View;

/**
 * Large brush: leaves eraser mode and records the size as lastBrushSize, which a later colour pick
 * restores.
 */
final class LargeBrushClickListener implements View.OnClickListener {
    private GenericUIFragment fragment;
    private Dialog brushDialog;

    LargeBrushClickListener(GenericUIFragment fragment, Dialog brushDialog) {
        this.fragment = fragment;
        this.brushDialog = brushDialog;
    }

    @Override
    public final void onClick(View v) {
        fragment.drawingView.setErase(false);
        fragment.drawingView.setBrushSize(fragment.largeBrushSize);
        fragment.drawingView.setLastBrushSize(fragment.largeBrushSize);
        // The dialog closes only after the view has its new mode and size.
        brushDialog.dismiss();
    }
}
