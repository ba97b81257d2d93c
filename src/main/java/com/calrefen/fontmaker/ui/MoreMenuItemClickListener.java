/*
 * Handles picks from the editor's more menu. The popup is closed first; position 0 pushes a
 * SettingsFragment filled from fontEditor and aimed back at the editor, and position 1 shows a
 * reset confirmation whose buttons are ResetConfirmListener and ResetCancelListener. Any other
 * position only closes the menu.
 */
package com.calrefen.fontmaker.ui;

import android.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.palabs.fonty.R;
import garteto.analytics.Analytics;

/**
 * Positions follow menuItems from EditorSetupRunnable: 0 opens settings with request code 1000, 1 asks before
 * resetting the font.
 */
final class MoreMenuItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Package-visible so ResetConfirmListener can reach the editor through this listener.
     */
    final EditorFragment fragment;

    MoreMenuItemClickListener(final EditorFragment f) {
        fragment = f;
    }

    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

        // Dismissed before either branch, so the popup is gone whichever item was picked.
        fragment.moreMenu.dismiss();

        if (position == 0) {

            // The license argument is the fixed text "License", not a value read from fontEditor.
            Fragment settingsFragment = SettingsFragment.newInstance(fragment.fontEditor.getOutFontName(), fragment.fontEditor.getAuthorName(),
                    "License", fragment.fontEditor.getLanguageName(), fragment.fontEditor.getContactInfo());
            // The editor becomes the target with request code 1000, so the settings screen can
            // report back to it.
            settingsFragment.setTargetFragment(fragment, 1000);
            MainFragment.showFragmentWithBackStack(settingsFragment, fragment, "NEW");

            // Tracked after the fragment is shown.
            Analytics.track(Analytics.SETTINGS_OPENED);
        } else if (position == 1) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity(), R.style.CustomAlertDialog);
            alertDialogBuilder.setMessage(fragment.getString(R.string.msg_reset))
                    .setPositiveButton(fragment.getString(R.string.msg_reset_confirm), new ResetConfirmListener(this))
                    .setNegativeButton(fragment.getString(R.string.msg_cancel), new ResetCancelListener());

            AlertDialog dialog = alertDialogBuilder.create();
            // Cancelable, so back or a tap outside closes it just like the negative button.
            dialog.setCancelable(true);
            dialog.show();

            // Width is the screen width minus the dialog margins, for example 1080 - 96 = 984 px.
            int dialogWidth = fragment.getResources().getDisplayMetrics().widthPixels -
                    fragment.getResources().getDimensionPixelSize(R.dimen.set_del_dialog_horizontal_margins);

            // Set after show, once the dialog window exists.
            dialog.getWindow().setLayout(dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
    }
}
