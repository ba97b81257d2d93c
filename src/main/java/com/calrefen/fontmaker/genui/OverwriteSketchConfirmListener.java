/*
 * Positive-button listener for the overwrite prompt: it saves the editor's font sketch to the
 * folder and file name given when the prompt was built, joined with File.separator. Because both
 * are fixed at that time, the saved path does not follow later changes to the fragment.
 */
package com.calrefen.fontmaker.genui;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

final class OverwriteSketchConfirmListener implements DialogInterface.OnClickListener {
    private GenericUIFragment fragment;
    private String path;
    private String fileName;

    OverwriteSketchConfirmListener(GenericUIFragment fragment, String path, String fileName) {
        this.fragment = fragment;
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Confirmed overwrite: on success filePath and fontInfo point to the sketch, so later
        // saves use it. Otherwise only "Error" is shown.
        if (fragment.mainActivity.fontEditor.saveFontSketch(path + File.separator + fileName, 0))
        {
            fragment.filePath = path + File.separator + fileName;
            fragment.fontInfo.setText(fragment.filePath);
            // Toasts use the activity's base context, so the fragment must still be attached when
            // the button is pressed.
            Toast.makeText(fragment.getActivity().getBaseContext(), "Done writing sketch", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(fragment.getActivity().getBaseContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }
}
