/*
 * Opens the row's overflow popup with the settings, duplicate and delete entries, in that order,
 * whose positions 0, 1 and 2 MenuItemClickListener acts on. The fields stay package-visible
 * because that listener, DeleteConfirmListener and MenuDismissListener reach the adapter, holder
 * and font through them. actionsEnabled is cleared while the popup is open and restored when it is
 * dismissed.
 */
package garteto.recent;

import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.palabs.fonty.R;
import garteto.model2.FontInfo;

import java.util.ArrayList;

final class ItemMenuClickListener implements View.OnClickListener {
    final RecentFontsAdapter adapter;
    final FontItemViewHolder holder;
    final FontInfo font;

    ItemMenuClickListener(RecentFontsAdapter adapter, FontItemViewHolder holder, FontInfo font) {
        this.adapter = adapter;
        this.holder = holder;
        this.font = font;
    }

    @Override
    public final void onClick(View view) {
        // NO_POSITION means the holder is no longer bound to an item. Taps are also ignored while another
        // action is in progress.
        if (this.holder.getAdapterPosition() != RecyclerView.NO_POSITION && this.adapter.actionsEnabled) {
            this.adapter.actionsEnabled = false;
            // The order of the items added here fixes the positions MenuItemClickListener switches
            // on.
            ArrayList<String> menuItems = new ArrayList<>(2);
            menuItems.add(this.adapter.fragment.getString(R.string.settings));
            menuItems.add(this.adapter.fragment.getString(R.string.duplicate));
            menuItems.add(this.adapter.fragment.getString(R.string.delete));
            int verticalOffset = -this.adapter.fragment.getResources().getDimensionPixelSize(R.dimen.popup_margin_vert);
            int horizontalOffset = -this.adapter.fragment.getResources().getDimensionPixelSize(R.dimen.popup_margin);
            ListPopupWindow popup = android.support.constraint.UiUtils.createPopupMenu(this.adapter.fragment.getActivity(), view, menuItems, verticalOffset, horizontalOffset);
            // Item taps and dismissal get separate listeners; dismissal restores actionsEnabled
            // however the popup closes.
            popup.setOnItemClickListener(new MenuItemClickListener(this, popup));
            popup.setOnDismissListener(new MenuDismissListener(this));
            android.support.constraint.UiUtils.showPopupMenu(this.adapter.fragment.getActivity(), popup);
        }
    }
}
