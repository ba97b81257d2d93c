/*
 * Composes an SVG picker: a ViewPager of thumbnail grids sits above a one-dp divider and a bottom
 * SlidingTabLayout, all driven by SvgPagerAdapter. It also keeps a most-recent-first list of
 * picked items in shared preferences as one comma-joined string. The adapter reads that string to
 * decide whether the first tab is Recent.
 */
package com.calrefen.fontmaker.ui.view.svgselection;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SvgSelectionView extends RelativeLayout
{
	private ArrayList<SvgSection> tabs;
	private boolean hasRecent;
	SlidingTabLayout tabLayout;
	public ViewPager pager;
	private SvgPagerAdapter adapter;

	public SvgSelectionView(Context context, ArrayList<SvgSection> tabs) {
		super(context);
		this.tabs = tabs;
		// The adapter adds a Recent tab only when a recent list is saved.
		hasRecent = getRecentList(context) != null;
		pager = new ViewPager(getContext());
		addView(pager);
		View separator = new View(getContext());
		separator.setBackgroundColor(getResources().getColor(R.color.dialogDividerColor));
		addView(separator);
		tabLayout = new SlidingTabLayout(getContext());
		addView(tabLayout);
		LayoutParams tabParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.svg_tab_height));
		// Layout is chained bottom-up: tabs at the bottom, the separator above the tabs, the pager
		// above the separator. Each id is generated before an ABOVE rule refers to it.
		tabParams.addRule(ALIGN_PARENT_BOTTOM);
		tabLayout.setId(View.generateViewId());
		tabLayout.setLayoutParams(tabParams);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPxX(1.0F));
		params.addRule(ABOVE, tabLayout.getId());
		separator.setId(View.generateViewId());
		separator.setLayoutParams(params);
		LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pagerParams .addRule(ABOVE, separator.getId());
		pager.setLayoutParams(pagerParams);

		adapter = new SvgPagerAdapter(getContext(), this.tabs, hasRecent);
		pager.setAdapter(adapter);
		// Tabs use the adapter's custom views because SvgPagerAdapter implements TabViewProvider.
		tabLayout.setupWithViewPager(pager);
	}


	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		adapter.listener = l;
	}

	public void setSelectedPage(final int initialPage) {
		// The page is selected only when there is no Recent tab. Selection is posted so it runs
		// after the tabs are attached, and an out-of-range page is ignored.
		if (!hasRecent) {
			post(new Runnable() {
				@Override
				public void run() {
					if (initialPage < tabLayout.getTabCount()) {
						tabLayout.getTabAt(initialPage).select();
					}
				}
			});
		}
	}




	public static ArrayList<String> getRecentList(Context context) {
		ArrayList<String> recentList = null;
		String recent = context.getSharedPreferences("fonty", Context.MODE_PRIVATE).getString("RecentList", null);
		if (recent != null) {
			// saveRecentList leaves a trailing comma, which split drops: "a,b," yields [a, b].
			recentList = new ArrayList<>(Arrays.asList(recent.split(",")));
		}
		return recentList;
	}

	private static void saveRecentList(Context context, List<String> recentList) {
		// An empty list stores null, which removes the key, so getRecentList returns null and no
		// Recent tab is shown.
		if (recentList.size() == 0) {
			context.getSharedPreferences("fonty", Context.MODE_PRIVATE).edit().putString("RecentList", null).apply();
		} else {
			StringBuilder builder = new StringBuilder();
			for (String item : recentList) {
				builder.append(item).append(',');
			}

			String recent = builder.toString();
			context.getSharedPreferences("fonty", Context.MODE_PRIVATE).edit().putString("RecentList", recent).apply();
		}
	}

	public static void addToRecent (Context context, String font) {
		ArrayList<String> recentList = getRecentList(context);
		if (recentList == null) {
			recentList = new ArrayList<>();
		}
		// Removes the first earlier occurrence so the item appears once, then puts it at the
		// front.
		recentList.remove(font);
		recentList.add(0, font);
		// Only one item is added per call, so dropping the last one keeps the list at 50 or fewer.
		if (recentList.size() > 50) {
			recentList.remove(recentList.size() - 1);
		}
		saveRecentList(context, recentList);
	}
}
