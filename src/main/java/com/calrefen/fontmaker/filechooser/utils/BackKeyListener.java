/*
 * Gives the hardware back key the same one-level-up behaviour as the back button, acting on the
 * dialog's key events. It closes the dialog at the home list, returns to the list of roots from
 * the entered root, and otherwise lists the parent directory. The listener rewrites the fragment's
 * navigation fields and list adapter directly.
 */
package com.calrefen.fontmaker.filechooser.utils;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    private FileSelectionAndSaveFrg fragment;

    BackKeyListener(FileSelectionAndSaveFrg fragment) {

        this.fragment = fragment;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key release acts, so one press moves up exactly one level. Returning true for
        // it keeps the dialog from treating back as a cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            fragment.okButton.setEnabled(false);
            // The home list is recognised by its first entry being the first root path, and back
            // there dismisses the dialog.
            if (fragment.files.size() > 0 && fragment.files.get(0).getAbsolutePath().equals(fragment.rootPaths[0])) {
                fragment.getDialog().dismiss();
            } else {
                // Leaving the root chosen from home rebuilds the roots list, and setting
                // currentDir to null marks the home level for onItemClick.
                if (fragment.rootDir.equals(fragment.currentDir)) {
                    fragment.files.clear();
                    for (String path : fragment.rootPaths) {
                        fragment.files.add(new File(path));
                    }
                    fragment.pathView.setText("Home");
                    fragment.currentDir = null;
                } else {
                    fragment.currentDir = fragment.currentDir.getParentFile();
                    fragment.files = fragment.listEntries(fragment.currentDir);
                    fragment.selectedFile = null;
                    // The directory selector confirms the directory now shown.
                    fragment.okButton.setEnabled(fragment.mode == FileSelectionAndSaveFrg.Mode.DirectorySelector);
                    String dirName = fragment.currentDir.getAbsolutePath();
                    // Strips the external storage prefix and its slash, so "<external>/Fonts" is
                    // shown as "Fonts".
                    if (dirName.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
                        dirName = dirName.substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1);
                    }
                    String path = "";
                    // The filesystem root has no parent and gets no trailing slash.
                    if (fragment.currentDir.getParent() != null) {
                        path = "/";
                    }

                    fragment.pathView.setText(dirName + path);
                }

                FileListAdapter adapter = new FileListAdapter(fragment, fragment.getActivity(), fragment.files);
                fragment.fileList.setAdapter(adapter);
                fragment.selectedIndex = -1;

                // Matches the increment made in onItemClick when a directory is entered.
                fragment.navigationDepth--;
            }
            return true;
        }
        // Other keys, and the back key press itself, fall through to the dialog's default
        // handling.
        return false;
    }
}
