/*
 * Generates a font in the background behind a cancelable progress dialog, then opens the resulting
 * TTF file in an external viewer. The background step starts generation on the activity and checks
 * its generating flag every 100 ms until generation ends. onPostExecute then builds the output
 * path from the activity's fonts directory and the editor's output font name.
 */
package com.calrefen.fontmaker.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.calrefen.fontmaker.sketch.MainActivity;

final class GenerateFontTask extends AsyncTask {

    private AlertDialog dialog = null;
    private volatile String inputPath;
    private GridFragment fragment;

    GenerateFontTask(GridFragment fragment, String inputPath) {
        this.fragment = fragment;
        this.inputPath = inputPath;
    }

    @Override
    protected final void onCancelled() {
        Log.i("SMAIN", " CANCELED TASK  = GRID PREVIEW  = = = = = =");
        super.onCancelled();
    }

    @Override
    protected final void onPreExecute() {
        dialog = android.support.constraint.UiUtils.showProgressDialog(fragment.getActivity(), "Generating font");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface d) {
                // cancel(true) interrupts the waiting thread, so the sleep in generateFont throws
                // and the loop breaks.
                GenerateFontTask.this.cancel(true);
            }
        });
    }

    protected final Object doInBackground(Object[] paths) {
        return generateFont((String[]) paths);
    }

    protected final void onProgressUpdate(Object[] progress) {
    }

    private Void generateFont(String... paths) {
        inputPath = paths[0];
        MainActivity activity = (MainActivity) fragment.getActivity();
        activity.generateFont(false);
        while (activity.generating) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    protected final void onPostExecute(Object result) {
        dialog.dismiss();
        dialog = null;
        MainActivity activity = (MainActivity) fragment.getActivity();
        // For a fonts directory d and an output name Sans, the path passed to the viewer is
        // d/Sans.ttf.
        fragment.launchExternalViewer(activity.fontsDir+"/"+activity.fontEditor.getOutFontName()+".ttf");
    }
}
