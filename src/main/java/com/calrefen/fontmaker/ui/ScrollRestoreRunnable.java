/*
 * Rebuilds the recent fonts list on the UI thread and scrolls to the entry that changed, but only
 * when the owning MainFragment has pendingRefresh set and the back stack holds exactly one entry.
 * It reloads the adapter's list in place, switches between the empty-state view and the list,
 * compares old and new names position by position to find what to scroll to, and then clears
 * pendingRefresh.
 */
package com.calrefen.fontmaker.ui;

import android.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.palabs.fonty.R;
import garteto.model2.FontInfo;
import garteto.recent.RecentFontsAdapter;

import java.util.ArrayList;

public final class ScrollRestoreRunnable implements Runnable {
    private MainFragment fragment;
    private FragmentManager manager;

    public ScrollRestoreRunnable(MainFragment fragment, FragmentManager manager) {
        this.fragment = fragment;
        this.manager = manager;
    }

    @Override
    public final void run() {

        // Both conditions must hold; in any other case the run does nothing and pendingRefresh
        // keeps its value, so a later run can still refresh.
        if (manager.getBackStackEntryCount () == 1 && fragment.pendingRefresh) {

            RecentFontsAdapter adapter = fragment.adapter;
            // A copy of the old entries is kept before clearing, because the name comparison below
            // needs them.
            ArrayList<FontInfo> oldList = new ArrayList<> ( adapter.fonts );
            adapter.fonts.clear ();
            adapter.notifyItemRangeRemoved(0, oldList.size());
            // Fills adapter.fonts in place from folderPath, with "dateModified" as the last
            // argument.
            adapter.loadFonts(adapter.fonts, adapter.folderPath, "dateModified");


            if (adapter.fonts.size () == 0)
                adapter.fragment.showEmptyState();
            else {
                MainFragment fragment= adapter.fragment;
                fragment.noSketchesView.setVisibility(View.INVISIBLE);
                ((ImageView)fragment.noSketchesView.findViewById(R.id.no_sketches_img)).setImageBitmap(null);
                fragment.noSketchesView.setOnClickListener(null);
            }

            RecyclerView recycler = adapter.fragment.previewRecycler;


            // List grew: the first position whose name differs marks the inserted item. If the
            // first oldList.size() names all match, e.g. 3 old and 4 new with the first 3 equal,
            // the new item is last and the view scrolls to position 3.
            if (oldList.size () < adapter.fonts.size ()) {
                boolean newSketchAdded = false;
                for (int i = 0; i < oldList.size (); i++) {

                    if (!oldList.get ( i ).name.equals ( adapter.fonts.get ( i ).name )) {

                        recycler.scrollToPosition(i);
                        newSketchAdded = true;
                        break;
                    }
                }
                if (!newSketchAdded) {
                    recycler.scrollToPosition ( adapter.fonts.size () - 1 );
                }

            } else {
                // Same size or shorter: the loop stops at the shorter new size, so oldList.get(i)
                // stays in range. When every name matches, no scroll happens.
                for (int i = 0; i < adapter.fonts.size (); i++) {

                    if (!oldList.get ( i ).name.equals ( adapter.fonts.get ( i ).name )) {

                        recycler.scrollToPosition(i);
                        break;
                    }
                }
            }

            fragment.pendingRefresh = false;
        }
    }
}
