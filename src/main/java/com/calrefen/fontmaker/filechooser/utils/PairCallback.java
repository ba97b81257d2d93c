/*
 * Lets a listener vet a path and file name, and be told of a selection.
 */
package com.calrefen.fontmaker.filechooser.utils;

public interface PairCallback {
	boolean canSelectPair(String path, String fileName);
	void onPairSelected(String path, String fileName);
}
