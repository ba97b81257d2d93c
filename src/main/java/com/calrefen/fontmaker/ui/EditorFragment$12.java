package com.calrefen.fontmaker.ui;

import com.calrefen.fontmaker.sp.view.ActionCallback;

/**
 * Angle seek bar callbacks: onProgressSet sets the drawing angle, onProgressChanged only updates the degree label.
 */
final class EditorFragment$12 implements ActionCallback {

    private EditorFragment fragment;

    EditorFragment$12(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onProgressSet() {
        fragment.drawingView.setAngle(fragment.angleSeekBar.getCalligraphicAngle());
    }

    @Override
    public void onProgressChanged() {
        fragment.brushAngleText.setText(fragment.angleSeekBar.getCalligraphicAngle() + "°");
    }
}
