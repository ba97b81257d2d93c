/*
 * Negative-button listener for the delete prompt that cancels the dialog, so any cancel listener
 * on it runs and the font is left untouched.
 */
package com.calrefen.fontmaker.genui;

import android.content.DialogInterface;

/**
 * Cancel for the "Delete glyph" prompt. It only closes the dialog.
 */
final class DeleteGlyphCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
