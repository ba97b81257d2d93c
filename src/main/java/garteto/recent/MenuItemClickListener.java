/*
 * Handles a choice in the row popup: position 0 opens SettingsFragment for the font, 1 duplicates
 * its sketch file and inserts the copy below the row, and 2 asks for confirmation before
 * DeleteConfirmListener deletes it. The popup is dismissed and the more button unpressed before
 * anything else.
 */
package garteto.recent;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.ui.MainFragment;
import com.calrefen.fontmaker.ui.SettingsFragment;
import garteto.analytics.Analytics;
import garteto.model2.FontInfo;

import java.util.Hashtable;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Package-visible so DeleteConfirmListener can reach the adapter, holder and font.
     */
    final ItemMenuClickListener parentListener;
    private ListPopupWindow popup;

    MenuItemClickListener(ItemMenuClickListener parentListener, ListPopupWindow popup) {
        this.parentListener = parentListener;
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.popup.dismiss();
        this.parentListener.holder.moreButton.setPressed(false);
        // actionsEnabled was cleared when the popup opened, so the choice runs only once it is
        // true again, as MenuDismissListener sets it on dismiss.
        if (this.parentListener.adapter.actionsEnabled) {
            switch (position) {
                case 0:
                    SettingsFragment settingsFragment = SettingsFragment.newInstance(this.parentListener.font.name, this.parentListener.font.author, this.parentListener.font.version, this.parentListener.font.language, this.parentListener.font.contact);
                    FontInfo font = this.parentListener.font;
                    // The settings screen gets the font object and its file path as well as the
                    // separate field values.
                    settingsFragment.project = font;
                    settingsFragment.outName = font.filePath;
                    MainFragment.showFragmentWithBackStack(settingsFragment, this.parentListener.adapter.fragment, "NEW");
                    settingsFragment.setTargetFragment(this.parentListener.adapter.fragment, 0);
                    this.parentListener.adapter.clickedPosition = this.parentListener.holder.getAdapterPosition();
                    view.postDelayed(new ResetLoadingRunnable(this.parentListener.adapter), 350L);
                    Analytics.track(Analytics.SETTINGS_OPENED);
                    // Actions are enabled again by the delayed runnable
                    return;
                case 1:
                    String uniqueSketchName = ((MainActivity) this.parentListener.adapter.fragment.getActivity()).uniqueSketchName(this.parentListener.font.name);
                    String filePath = this.parentListener.font.filePath;
                    // The copy goes in the original's folder under the name uniqueSketchName
                    // returns, e.g. /a/b/Font.skf and X give /a/b/X.skf; a path without a slash
                    // gives just X.skf.
                    String copyPath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + uniqueSketchName + ".skf";
                    Hashtable<String, Object> hashtable = new Hashtable<>();
                    // The Name entry passed to copySketch carries the new name.
                    hashtable.put("Name", uniqueSketchName);
                    MainActivity.copySketch(filePath, copyPath, hashtable);
                    // The in-memory copy keeps the original's fields and points at the new file.
                    FontInfo copy = new FontInfo(this.parentListener.font.name, this.parentListener.font.author, this.parentListener.font.version, this.parentListener.font.contact, this.parentListener.font.website, this.parentListener.font.license, this.parentListener.font.charList, copyPath);
                    // Inserted right after the original's current position.
                    this.parentListener.adapter.fonts.add(this.parentListener.holder.getAdapterPosition() + 1, copy);
                    this.parentListener.adapter.notifyItemInserted(this.parentListener.holder.getAdapterPosition() + 1);
                    Analytics.track(Analytics.FONT_DUPLICATED);
                    break;
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.parentListener.adapter.fragment.getActivity(), R.style.CustomAlertDialog);
                    // The buttons route to DeleteConfirmListener and DeleteCancelListener.
                    builder.setMessage(this.parentListener.adapter.fragment.getString(R.string.msg_delete)).setCancelable(false).setPositiveButton(this.parentListener.adapter.fragment.getString(R.string.msg_delete_confirm), new DeleteConfirmListener(this)).setNegativeButton(this.parentListener.adapter.fragment.getString(R.string.msg_cancel), new DeleteCancelListener());
                    AlertDialog dialog = builder.create();
                    // This call after create overrides the builder's setCancelable(false), so the
                    // dialog can be cancelled.
                    dialog.setCancelable(true);
                    dialog.show();
                    Window window = dialog.getWindow();
                    DisplayMetrics metrics = this.parentListener.adapter.fragment.getResources().getDisplayMetrics();
                    int width = metrics.widthPixels;
                    int margins = this.parentListener.adapter.fragment.getResources().getDimensionPixelSize(R.dimen.set_del_dialog_horizontal_margins);
                    // The layout is set after show so the dialog's default size does not replace
                    // it. The width is the screen width minus the margins, e.g. 1080 - 96 = 984.
                    window.setLayout(width - margins, ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                default:
                    break;
            }
            // Duplicate, delete and any other position end here; the delete itself happens later,
            // from the dialog.
            this.parentListener.adapter.actionsEnabled = true;
        }
    }
}
