/*
 * Cancelling the opening progress dialog cancels SketchOpenTask with interruption, ending its
 * waits early.
 */
package garteto.recent;

import android.content.DialogInterface;

final class OpenCancelListener implements DialogInterface.OnCancelListener {
    private SketchOpenTask task;

    OpenCancelListener(SketchOpenTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.task.cancel(true);
    }
}
