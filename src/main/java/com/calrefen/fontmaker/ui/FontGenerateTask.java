/*
 * Runs font generation off the UI thread behind a cancellable progress dialog, then opens the
 * result in the editor. onPreExecute shows the dialog, and doInBackground asks the activity to
 * generate and polls its generating flag every 100 ms. onPostExecute dismisses the dialog,
 * previews "<fontsDir>/<outFontName>.ttf" and reloads the glyph grid. Both onPostExecute and
 * onCancelled drop the editor reference when they finish.
 */
package com.calrefen.fontmaker.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.calrefen.fontmaker.sketch.MainActivity;

final class FontGenerateTask extends AsyncTask {
    private volatile EditorFragment editor;
    private volatile String fontPath;
    private AlertDialog dialog = null;

    FontGenerateTask(@NonNull EditorFragment editor, @NonNull String fontPath) {
        this.fontPath = fontPath;
        this.editor = editor;
    }

    @Override
    protected void onPreExecute() {
        dialog = android.support.constraint.UiUtils.showProgressDialog(editor.getActivity(), "Generating font");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) interrupts the worker, which ends the polling loop; onCancelled
                // then runs instead of onPostExecute, so no preview is opened.
                FontGenerateTask.this.cancel(true);
            }
        });
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be a String; generateFont stores it in fontPath.
        return generateFont((String) params[0]);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {

    }

    @Override
    protected void onPostExecute(Object result) {
        dialog.dismiss();
        dialog = null;
        MainActivity activity = (MainActivity) editor.getActivity();
        editor.openPreview(activity.fontsDir + "/" + activity.fontEditor.getOutFontName() + ".ttf");
        editor.glyphGrid.loadAllGlyphs();
        editor = null;
    }

    @Override
    protected void onCancelled() {
        Log.i("SMAIN", " CANCELED TASK  = GRID PREVIEW  = = = = = =");
        super.onCancelled();
        editor = null;
        dialog = null;
    }

    private Void generateFont(@NonNull String... paths) {
        fontPath = paths[0];
        MainActivity activity = (MainActivity) editor.getActivity();

        activity.generateFont(false);

        // Blocks the worker until the activity clears generating; an interrupt from cancelling
        // stops the wait early.
        while (activity.generating)
            try {
                Thread.sleep(100L);
            } catch (final InterruptedException i) {
                break;
            }
        return null;
    }
}
