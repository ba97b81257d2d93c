/*
 * Sets actionsEnabled back to true whenever the row popup is dismissed, including the dismiss call
 * made before an item is handled.
 */
package garteto.recent;

import android.widget.PopupWindow;

final class MenuDismissListener implements PopupWindow.OnDismissListener {
    private ItemMenuClickListener parentListener;

    MenuDismissListener(ItemMenuClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public final void onDismiss() {
        this.parentListener.adapter.actionsEnabled = true;
    }
}
