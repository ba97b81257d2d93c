/*
 * Negative-button listener for the "New drawing" prompt; the drawing stays as it is.
 */
package com.calrefen.fontmaker.genui;

import android.content.DialogInterface;

/**
 * Cancel for the "New drawing" prompt. It only closes the dialog.
 */
final class NewDrawingCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
