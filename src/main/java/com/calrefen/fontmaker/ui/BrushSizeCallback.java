/*
 * Links the brush size seek bar to the drawing view, to the angle bar's preview and to the size
 * label in EditorFragment.
 */
package com.calrefen.fontmaker.ui;

import com.calrefen.fontmaker.sp.view.ActionCallback;

/**
 * Size seek bar callbacks: onProgressSet sets the drawing brush size, onProgressChanged updates the angle bar
 * preview and the size label.
 */
final class BrushSizeCallback implements ActionCallback {

    private EditorFragment fragment;

    BrushSizeCallback(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onProgressSet() {
        // Only this callback changes the drawing's brush size; drag updates through
        // onProgressChanged leave it as it is.
        fragment.drawingView.setBrushSize(fragment.sizeSeekBar.getBrushSize());
    }

    @Override
    public void onProgressChanged() {
        fragment.angleSeekBar.setBrushSize(fragment.sizeSeekBar.getBrushSize());
        // Redraws the angle bar so its preview shows the new size at once.
        fragment.angleSeekBar.invalidate();
        // The label truncates, so 30.7 shows as "30px".
        fragment.brushSizeText.setText((int) fragment.sizeSeekBar.getBrushSize() + "px");
    }
}
