/*
 * Turns a list of SvgSection objects into ViewPager pages and into icon-and-title tab views for
 * SlidingTabLayout. When a Recent section is requested and a saved list exists, the constructor
 * inserts that section at index 0 of the caller's own list, so page and tab positions shift by
 * one. Each grid gets the item listener as the grid is created.
 */
package com.calrefen.fontmaker.ui.view.svgselection;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.palabs.fonty.R;

import java.util.ArrayList;

/**
 * Creates one SvgGridView page per SvgSection and also supplies the tab views.
 */
public final class SvgPagerAdapter extends PagerAdapter implements TabViewProvider
{
	private ArrayList<SvgSection> tabs;
	/**
	 * Set by SvgSelectionView; a grid gets a forwarding listener only if this is non-null when the
	 * grid is instantiated.
	 */
	OnItemSelectedListener listener;

	private Context context;
	private SvgSection recentTab;


	public SvgPagerAdapter(Context context, ArrayList<SvgSection> tabs, boolean hasRecent) {
		this.context = context;
		this.tabs = tabs;

		if (hasRecent) {
			recentTab = new SvgSection("Recent", R.drawable.section_recent);
			ArrayList<String> recentList = SvgSelectionView.getRecentList(context);
			// With no saved list the Recent tab is not added, even when hasRecent is true.
			if (recentList != null) {
				recentTab.items.addAll(recentList);
				tabs.add(0, recentTab);
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup viewGroup, int position) {
		SvgSection section = tabs.get(position);
		SvgGridView gridView = new SvgGridView(context);


		gridView.setData(section.items);
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewGroup.addView(gridView);

		if (listener != null) {
			// The wrapper reads the listener field at tap time, so a listener replaced later still
			// reaches this grid.
			gridView.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(int adapterPosition, String item) {
					listener.onItemSelected(adapterPosition, item);
				}
			});
		}

		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public View getTabView(int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_item, null, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
		int iconRes = tabs.get(position).iconRes;
		// -1 marks a section with no icon, and the icon view is then left unset.
		if (iconRes != -1) {
			imageView.setImageResource(iconRes);
		}
		TextView textView = (TextView) view.findViewById(R.id.tab_title);
		textView.setText(tabs.get(position).title);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the grid view itself, as returned by instantiateItem.
		return view == object;
	}
}
