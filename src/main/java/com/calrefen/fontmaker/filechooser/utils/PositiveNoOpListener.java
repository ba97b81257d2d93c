/*
 * Click handler for the positive button that does nothing; onStart replaces the button's click
 * handling with OkClickListener.
 */
package com.calrefen.fontmaker.filechooser.utils;

import android.content.DialogInterface;

final class PositiveNoOpListener implements DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialogInterface, int i) {
        // NO_OP
    }
}
