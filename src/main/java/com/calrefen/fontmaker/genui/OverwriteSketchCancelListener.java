/*
 * Negative-button listener for the overwrite prompt; the existing sketch and filePath stay as they
 * are.
 */
package com.calrefen.fontmaker.genui;

import android.content.DialogInterface;

/**
 * Cancel for the overwrite prompt in SaveSketchConfirmListener. It only closes the dialog.
 */
final class OverwriteSketchCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
