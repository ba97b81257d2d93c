/*
 * Click handler for the negative button that does nothing itself, so pressing it only closes the
 * dialog.
 */
package com.calrefen.fontmaker.filechooser.utils;

import android.content.DialogInterface;

final class NegativeNoOpListener implements DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialogInterface, int i) {
        // NO_OP
    }
}
