/*
 * Reacts to the eraser toggle of the editor's tool group, like BrushCheckedListener, and also
 * shows or hides the delete-all container that only this tool uses.
 */
package com.calrefen.fontmaker.ui;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Eraser checked shows the delete-all control, turns erasing on, ends the selection and forgets
 * the radio. Unchecked hides both bars.
 */
final class EraserCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private EditorFragment fragment;

    EraserCheckedListener(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            fragment.brushBar.setVisibility(View.GONE);
            // Both are hidden, because brushBar is shared with the brush tool.
            fragment.eraserDeleteContainer.setVisibility(View.GONE);
        } else {
            fragment.eraserDeleteContainer.setVisibility(View.VISIBLE);
            // Unchecking does not clear erase; among these listeners only the brush toggle sets it
            // back to false.
            fragment.drawingView.setErase(true);
            fragment.resetSelection();
            fragment.drawingView.setEnabled(true);
            // Clears the tool id that SelectCheckedListener stores when select mode starts.
            fragment.checkedRadioId = -1;
        }
    }
}
