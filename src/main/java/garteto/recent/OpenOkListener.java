/*
 * Does nothing itself; pressing the button still closes the alert dialog.
 */
package garteto.recent;

import android.content.DialogInterface;

final class OpenOkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
