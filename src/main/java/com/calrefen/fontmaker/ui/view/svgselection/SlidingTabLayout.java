package com.calrefen.fontmaker.ui.view.svgselection;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Version of {@link android.support.design.widget.TabLayout} which, when set up with a
 * {@link ViewPager} whose adapter is a {@link TabViewProvider}, fills its tabs with the
 * adapter's custom views.
 */
public class SlidingTabLayout extends android.support.design.widget.TabLayout {

	public SlidingTabLayout(Context context) {
		super(context);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The tabs built by super are removed and rebuilt from the adapter's custom views. addTab(tab,
	 * false) selects none of them, and each view's selected state is cleared. Scrollable mode is
	 * set for every adapter.
	 */
	@Override
	public void setupWithViewPager(ViewPager viewPager) {
		super.setupWithViewPager(viewPager);

		final PagerAdapter adapter = viewPager.getAdapter();
		if (adapter instanceof TabViewProvider) {
			removeAllTabs();

			for (int i = 0, count = adapter.getCount(); i < count; i++) {
				final View tabView = ((TabViewProvider)adapter).getTabView(i);
				Tab tab = newTab().setCustomView(tabView);
				addTab(tab, false);
				tab.getCustomView().setSelected(false);
			}
		}
		setTabMode(MODE_SCROLLABLE);
	}

}
