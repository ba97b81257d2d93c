package com.calrefen.fontmaker.genui;

import android.content.DialogInterface;

/**
 * Cancel for the overwrite prompt in GenericUIFragment$6. It only closes the dialog.
 */
final class GenericUIFragment$10 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
