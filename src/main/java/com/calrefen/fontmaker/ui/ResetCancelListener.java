/*
 * Negative button of the reset confirmation built in MoreMenuItemClickListener.
 */
package com.calrefen.fontmaker.ui;

import android.content.DialogInterface;

/**
 * The negative reset button just closes the dialog.
 */
final class ResetCancelListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int id) {
        // cancel rather than dismiss, so any cancel handling on the dialog also runs.
        dialog.cancel();
    }
}
