/*
 * Serves the pager's prebuilt TableViews as pages, with the page total read from the pager's
 * shared table state.
 */
package com.calrefen.fontmaker.sp.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each page is a TableView held by the pager. pageCount must not exceed tableViews.length.
 */
public final class GridPagerAdapter extends PagerAdapter {

    private GridViewPager pager;

    public GridPagerAdapter (GridViewPager pager) {
        super ();
        this.pager = pager;
    }

    @Override
    public final int getCount () {
        return pager.share.pageCount;

    }

    @Override
    public final boolean isViewFromObject (View view, Object object) {
        return view == object;
    }

    @Override
    public final Object instantiateItem (ViewGroup container, int position) {
        // A view is added only while it has no parent, so a page instantiated again before its
        // removal is not added twice; the view itself is the page key that isViewFromObject
        // compares.
        if (pager.tableViews[position].getParent () == null)
            container.addView (pager.tableViews[position]);
        return pager.tableViews[position];
    }

    @Override
    public final void destroyItem (ViewGroup container, int position, Object object) {
        container.removeView ((View) object);
    }

}
