/*
 * Links the calligraphic angle seek bar to the editor through EditorFragment's fields.
 */
package com.calrefen.fontmaker.ui;

import com.calrefen.fontmaker.sp.view.ActionCallback;

/**
 * Angle seek bar callbacks: onProgressSet sets the drawing angle, onProgressChanged only updates the degree label.
 */
final class BrushAngleCallback implements ActionCallback {

    private EditorFragment fragment;

    BrushAngleCallback(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onProgressSet() {
        // Only this callback changes the drawing view's angle; drag updates through
        // onProgressChanged leave it as it is.
        fragment.drawingView.setAngle(fragment.angleSeekBar.getCalligraphicAngle());
    }

    @Override
    public void onProgressChanged() {
        // For example, an angle of 30 shows as "30°".
        fragment.brushAngleText.setText(fragment.angleSeekBar.getCalligraphicAngle() + "°");
    }
}
