/*
 * Switches the editor in and out of select mode, where spView takes over the glyph and drawingView
 * is disabled.
 */
package com.calrefen.fontmaker.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.calrefen.fontmaker.sp.view.SpView.OP_MODE;

/**
 * Entering select mode remembers the checked tool and clears the group, so no tool stays active.
 * Leaving it restores that tool.
 */
final class SelectCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private EditorFragment fragment;

    SelectCheckedListener(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The select bar is shown only while select mode lasts.
            fragment.selectBar.setVisibility(View.VISIBLE);
            // Stored before clearCheck, since clearing makes the group report -1.
            fragment.checkedRadioId = fragment.toggleGroup.getCheckedRadioButtonId();
            fragment.toggleGroup.clearCheck();
            // spView is told whether the glyph is empty when select mode starts.
            fragment.spView.setMode(OP_MODE.SELECT, fragment.drawingView.glyphPath.isEmpty());
            fragment.drawingView.setEnabled(false);
        } else {
            fragment.selectBar.setVisibility(View.GONE);
            // Leaving select mode drops any pending paste held by spView.
            fragment.spView.clearPaste();
            fragment.drawingView.setEnabled(true);
            fragment.restoreRadioCheck();
        }
        // Redrawn in both branches, so the mode change shows at once.
        fragment.spView.invalidate();
    }
}
