/*
 * Positive button of the delete confirmation: deletes the sketch file of the menu's font and, only
 * if that succeeds, removes its row from the adapter and records the deletion.
 */
package garteto.recent;

import android.content.DialogInterface;

import com.calrefen.fontmaker.sketch.MainActivity;
import garteto.analytics.Analytics;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private MenuItemClickListener menuListener;

    DeleteConfirmListener(MenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.menuListener.parentListener.adapter.fragment.getActivity();
        if (MainActivity.deleteSketch(this.menuListener.parentListener.font.filePath)) {
            // The list entry is removed before the notice; the adapter has not been told yet, so
            // both calls read the same position.
            this.menuListener.parentListener.adapter.fonts.remove(this.menuListener.parentListener.holder.getAdapterPosition());
            this.menuListener.parentListener.adapter.notifyItemRemoved(this.menuListener.parentListener.holder.getAdapterPosition());
            Analytics.track(Analytics.FONT_DELETED);
            // Deleting the last row switches the fragment to its empty state.
            if (this.menuListener.parentListener.adapter.fonts.size() == 0) {
                this.menuListener.parentListener.adapter.fragment.showEmptyState();
            }
        }
    }
}
