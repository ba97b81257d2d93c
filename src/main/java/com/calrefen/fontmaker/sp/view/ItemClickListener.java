/*
 * Moves a language list's selection to the clicked row: the old and new positions are both rebound
 * so the highlight leaves one row and appears on the other; clicking the already selected row does
 * nothing.
 */
package com.calrefen.fontmaker.sp.view;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {

    private LanguageAdapter adapter;
    private LanguageViewHolder holder;

    ItemClickListener(LanguageAdapter adapter, LanguageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        if (holder.getAdapterPosition () != adapter.selectedPosition) {

            adapter.notifyItemChanged (adapter.selectedPosition);
            adapter.selectedPosition = holder.getAdapterPosition ();
            adapter.notifyItemChanged (adapter.selectedPosition);
        }
    }
}
