/*
 * Lets a pager adapter supply a custom view for the tab at a given position; SlidingTabLayout uses
 * it when set up with a ViewPager.
 */
package com.calrefen.fontmaker.ui.view.svgselection;

import android.view.View;

public interface TabViewProvider
{
	View getTabView(int pos);
}
