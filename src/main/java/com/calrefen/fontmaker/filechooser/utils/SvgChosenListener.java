/*
 * Receives the path of an SVG picked in SvgSelectionNew's dialog.
 */
package com.calrefen.fontmaker.filechooser.utils;

public interface SvgChosenListener {
	void onSvgChosen(String path);
}
