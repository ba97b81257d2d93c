/*
 * Maps the grid style radio group to glyphGrid.setStylish.
 */
package com.calrefen.fontmaker.ui;

import android.widget.RadioGroup;

import com.palabs.fonty.R;

/**
 * Only the "fast" switch turns the stylish grid on.
 */
final class GridSwitchListener implements RadioGroup.OnCheckedChangeListener {
    private EditorFragment fragment;

    GridSwitchListener(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int resId) {
        // Any other id, including classic or the -1 of a cleared group, sets stylish to false.
        fragment.glyphGrid.setStylish(resId == R.id.grid_switch_fast);
    }
}
