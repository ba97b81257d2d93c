/*
 * Handles the dialog's back button by moving the chooser up one level. From a subdirectory it goes
 * to the parent, from the root entered at home it goes back to the list of roots, and when the
 * home list is already shown it closes the dialog. It works by writing the owning fragment's
 * package-visible navigation state directly and then giving the list a new adapter built from the
 * new entries.
 */
package com.calrefen.fontmaker.filechooser.utils;

import android.os.Environment;
import android.view.View;

import java.io.File;

final class BackClickListener implements View.OnClickListener {
    private FileSelectionAndSaveFrg fragment;

    BackClickListener(FileSelectionAndSaveFrg fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        fragment.okButton.setEnabled(false);
        // A first entry equal to the first root path is taken to mean the home list is showing, so
        // back closes the dialog instead of navigating.
        if (fragment.files.size() > 0 && fragment.files.get(0).getAbsolutePath().equals(fragment.rootPaths[0])) {
            fragment.getDialog().dismiss();
        } else {
            // rootDir is the root picked from home, so going up from it lists the roots again
            // rather than the root's real parent; a null currentDir marks the home level.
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
                // Paths under external storage are shown relative to it, e.g.
                // "<external>/Fonts/Latin" is shown as "Fonts/Latin".
                if (dirName.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
                    dirName = dirName.substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1);
                }
                String path = "";
                // A trailing slash is added to every directory except the filesystem root, which
                // has no parent.
                if (fragment.currentDir.getParent() != null) {
                    path = "/";
                }

                fragment.pathView.setText(dirName + path);
            }

            FileListAdapter adapter = new FileListAdapter(fragment, fragment.getActivity(), fragment.files);
            fragment.fileList.setAdapter(adapter);
            fragment.selectedIndex = -1;

            // Undoes the increment made in onItemClick when the directory was entered.
            fragment.navigationDepth--;

        }
    }

}
