/*
 * Reacts to the brush toggle of the editor's tool group by setting the shared drawing and
 * selection state held in EditorFragment.
 */
package com.calrefen.fontmaker.ui;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Brush checked means draw without erasing, end any selection and forget the remembered radio.
 * Unchecked hides the bar.
 */
final class BrushCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private EditorFragment fragment;

    BrushCheckedListener(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            fragment.brushBar.setVisibility(View.GONE);
        } else {
            // Drawing is turned back on here, since select mode turns it off.
            fragment.drawingView.setEnabled(true);
            fragment.drawingView.setErase(false);
            fragment.resetSelection();
            // Clears the tool id that SelectCheckedListener stores when select mode starts.
            fragment.checkedRadioId = -1;
        }
    }
}
