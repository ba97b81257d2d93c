/*
 * Opens the editor's more menu popup when the more button is tapped.
 */
package com.calrefen.fontmaker.ui;

import android.view.View;

/**
 * moreMenu is built during resume setup (EditorSetupRunnable); this click hands it over.
 */
final class MoreMenuClickListener implements View.OnClickListener {
    private EditorFragment fragment;

    MoreMenuClickListener(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        // Every tap shows the same menu instance instead of building a new one.
        android.support.constraint.UiUtils.showPopupMenu(fragment.getActivity(), fragment.moreMenu);
    }
}
