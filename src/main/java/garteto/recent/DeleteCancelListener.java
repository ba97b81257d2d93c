/*
 * Negative button of the delete confirmation: cancels the dialog and leaves the font list
 * unchanged.
 */
package garteto.recent;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
