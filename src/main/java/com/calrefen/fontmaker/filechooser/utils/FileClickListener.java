/*
 * Adds a per-file hook, fired by FileListAdapter's details button, to PairCallback.
 */
package com.calrefen.fontmaker.filechooser.utils;

public interface FileClickListener extends PairCallback {
	void onFileClicked(String path, String fileName);
}
