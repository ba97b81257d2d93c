/*
 * Click handler for the medium-brush button in the brush dialog; it acts on the fragment's drawing
 * view and closes the dialog it was given.
 */
package com.calrefen.fontmaker.genui;

import android.app.Dialog;
import android.view.View;

/**
 * Medium brush: leaves eraser mode and records the size as lastBrushSize, which a later colour
 * pick restores.
 */
final class MediumBrushClickListener implements View.OnClickListener {
    private GenericUIFragment fragment;
    private Dialog brushDialog;

    MediumBrushClickListener(GenericUIFragment fragment, Dialog brushDialog) {
        this.fragment = fragment;
        this.brushDialog = brushDialog;
    }

    @Override
    public final void onClick(View v) {
        fragment.drawingView.setErase(false);
        fragment.drawingView.setBrushSize(fragment.mediumBrushSize);
        fragment.drawingView.setLastBrushSize(fragment.mediumBrushSize);
        // The dialog closes only after the view has its new mode and size.
        brushDialog.dismiss();
    }
}
