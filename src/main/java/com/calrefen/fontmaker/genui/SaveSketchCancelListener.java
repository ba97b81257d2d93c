/*
 * Negative-button listener for the save prompt; it holds no state.
 */
package com.calrefen.fontmaker.genui;

import android.content.DialogInterface;

final class SaveSketchCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cancel for the "Save font sketch" prompt. It only closes the dialog.
        dialog.cancel();
    }
}
