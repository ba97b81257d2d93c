/*
 * Callback for a tapped grid item, reporting its adapter position and its item string.
 */
package com.calrefen.fontmaker.ui.view.svgselection;

public interface OnItemSelectedListener
{
	void onItemSelected(int adapterPosition, String item);
}
