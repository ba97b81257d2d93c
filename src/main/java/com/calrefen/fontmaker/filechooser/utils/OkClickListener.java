package com.calrefen.fontmaker.filechooser.utils;

import android.view.View;

import java.io.File;

/**
 * Positive button handler. It does not dismiss the dialog; the callback decides what happens.
 */
final class OkClickListener implements View.OnClickListener {

    private FileSelectionAndSaveFrg fragment;

    OkClickListener(FileSelectionAndSaveFrg fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        String path;

        // The directory holding the selection. It is passed apart from the file name.
        path = fragment.currentDir.getAbsolutePath();

        // The directory selector passes the directory shown, with no file selected.
        if (fragment.mode != FileSelectionAndSaveFrg.Mode.SaveAs) {
            String caseFileName;
            if (fragment.selectedFile != null) {
                caseFileName  = fragment.selectedFile.getName();
                fragment.selectedFile.exists();
            } else {
                // A null name means no file is selected.
                caseFileName = null;
            }
            // The callback can refuse the pair, in which case nothing happens and the dialog stays
            // open.
            if (fragment.callback.canSelectPair(path, caseFileName)) {
                fragment.callback.onPairSelected(path, caseFileName);
            }
        } else if (fragment.mode == FileSelectionAndSaveFrg.Mode.SaveAs) {
            // Test if named file exists. The name is the selected file's: OK is enabled only while
            // a file is selected.
            File file = new File(fragment.currentDir, fragment.selectedFile.getName());
            file.exists();
        }
    }
}
