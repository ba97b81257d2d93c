/*
 * Returns the chooser to the home list from any depth. It refills files with the root paths, shows
 * "Home" and sets currentDir to null, then attaches a new adapter and clears the selection index
 * and depth count.
 */
package com.calrefen.fontmaker.filechooser.utils;

import android.view.View;

import java.io.File;

final class HomeClickListener implements View.OnClickListener {
    private FileSelectionAndSaveFrg fragment;

    HomeClickListener(FileSelectionAndSaveFrg fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Nothing on the root list can be confirmed, so OK is disabled.
        fragment.okButton.setEnabled(false);
        // Clears in place whichever list the fragment holds now, which may be one returned by
        // listEntries.
        fragment.files.clear();
        for (String path : fragment.rootPaths) {
            fragment.files.add(new File(path));
        }
        fragment.pathView.setText("Home");
        fragment.currentDir = null;

        FileListAdapter adapter = new FileListAdapter(fragment, fragment.getActivity(), fragment.files);
        fragment.fileList.setAdapter(adapter);
        fragment.selectedIndex = -1;

        fragment.navigationDepth = 0;
    }
}
