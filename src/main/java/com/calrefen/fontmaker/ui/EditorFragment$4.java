package com.calrefen.fontmaker.ui;

import android.view.View;

/**
 * moreMenu is built during resume setup ($9); this click hands it over.
 */
final class EditorFragment$4 implements View.OnClickListener {
    private EditorFragment fragment;

    EditorFragment$4(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        android.support.constraint.UiUtils.showPopupMenu(fragment.getActivity(), fragment.moreMenu);
    }
}
