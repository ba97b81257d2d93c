/*
 * Turns a tap in the SVG grid into a choice: the tapped position indexes the SvgSelection dialog's
 * file list, and that file's absolute path goes to the dialog's callback before the dialog closes.
 */
package com.calrefen.fontmaker.sp.view;

import com.calrefen.fontmaker.sp.utils.SvgSelection;

import java.io.File;

/**
 * Hands the picked cell's SVG path to the dialog's callback and closes the dialog.
 */
public final class SvgItemSelectedListener {
    private SvgSelection dialog;

    public SvgItemSelectedListener(SvgSelection dialog) {
        this.dialog = dialog;
    }

    public final void onItemSelected(int position) {
        // The grid position indexes the dialog's file list directly, so the grid and the list must
        // share order and size.
        File file = SvgSelection.getFiles(dialog).get(position);
        SvgSelection.getCallback(dialog).onSvgChosen(file.getAbsolutePath());
        dialog.dismiss();
    }
}
