/*
 * Cancelling the progress dialog cancels FontGenerateTask with interruption, which ends its
 * polling loops early.
 */
package garteto.recent;

import android.content.DialogInterface;

final class GenerateCancelListener implements DialogInterface.OnCancelListener {
    private FontGenerateTask task;

    GenerateCancelListener(FontGenerateTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.task.cancel(true);
    }
}
