/*
 * Click handler for the small-eraser button in the brush dialog; it switches the fragment's
 * drawing view to erasing and closes the dialog.
 */
package com.calrefen.fontmaker.genui;

import android.app.Dialog;
import android.view.View;

/**
 * Small eraser: sets erase mode but keeps lastBrushSize, so the next colour pick returns to the
 * drawing size.
 */
final class SmallEraserClickListener implements View.OnClickListener {
    private GenericUIFragment fragment;
    private Dialog brushDialog;

    SmallEraserClickListener(GenericUIFragment fragment, Dialog brushDialog) {
        this.fragment = fragment;
        this.brushDialog = brushDialog;
    }

    @Override
    public final void onClick(View v) {
        fragment.drawingView.setErase(true);
        // The same size field as the small brush, so this eraser and that brush share one width.
        fragment.drawingView.setBrushSize(fragment.smallBrushSize);
        brushDialog.dismiss();
    }
}
