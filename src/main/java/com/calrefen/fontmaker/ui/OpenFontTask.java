/*
 * Opens a font file chosen by the user behind a cancelable progress dialog, then either starts the
 * new-font wizard for it or reports that it cannot be read. The background step asks the activity
 * to load the file and checks the returned editor every 100 ms until it is no longer pending. It
 * then records the path and moves the font to a temporary file. onPostExecute checks the
 * activity's editor for readiness on the UI thread to choose between the wizard and the error
 * dialog.
 */
package com.calrefen.fontmaker.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ViewGroup;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.MainActivity;

public final class OpenFontTask extends AsyncTask {

    private AlertDialog dialog = null;
    private volatile String openedPath;
    private MainFragment fragment;
    /**
     * Captured in the constructor, so the task keeps the activity the fragment had when the task
     * was created.
     */
    private MainActivity activity;

    public OpenFontTask(MainFragment fragment) {
        this.fragment = fragment;
        this.activity = (MainActivity) fragment.getActivity();
    }

    @Override
    protected final void onCancelled() {
        Log.i("SMAIN", " CANCELED TASK  = ================================== = = = = = =");
        super.onCancelled();
    }

    @Override
    protected final void onPreExecute() {
        dialog = android.support.constraint.UiUtils.showProgressDialog(fragment.getActivity(), "Opening font");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface d) {
                // Canceling interrupts the background thread, which makes the sleep throw and ends
                // openFont early.
                OpenFontTask.this.cancel(true);
            }
        });
    }

    protected final Object doInBackground(Object[] paths) {
        return openFont((String[]) paths);
    }

    protected final void onProgressUpdate(Object[] progress) {
    }

    private Void openFont(String... paths) {
        FontEditorJS fontEditor = this.activity.loadFontFile(paths[0]);
        while (fontEditor.isPending()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupted load returns before openedPath is set, so the path stays null.
                return null;
            }
        }
        this.openedPath = paths[0];
        fontEditor.moveToTempFile();
        return null;
    }

    protected final void onPostExecute(Object param) {
        // The progress dialog goes in any case; a destroyed activity has already removed its
        // window.
        if (!activity.isDestroyed()) dialog.dismiss();
        // Nothing else is shown unless the fragment is resumed, because showing a dialog fragment
        // after its state is saved is not allowed.
        if (fragment.isResumed()) {
            if (this.activity.fontEditor.isReady()) {
                // The tag lookup keeps a second wizard from being added while one tagged NEW is
                // already present.
                if (fragment.getFragmentManager().findFragmentByTag("NEW") == null) {
                    // The wizard gets the fragment's tag and the opened path, and its result is
                    // sent to the file selector.
                    WizardFragment newFragment = WizardFragment.newInstance(fragment.getTag(), this.openedPath);

                    newFragment.setTargetFragment(fragment.fileSelector, 69);
                    newFragment.show(fragment.getFragmentManager(), "NEW");
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.CustomAlertDialog);
                // The Ok listener does nothing, so pressing the button only closes the dialog.
                builder.setMessage("Font file is either corrupted or in a non-supported format").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface d, int id) {
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(true);
                alertDialog.show();
                // The width is the screen width minus the horizontal margins, so 1080 px minus 96
                // px gives 984 px.
                alertDialog.getWindow().setLayout(fragment.getResources().getDisplayMetrics().widthPixels - fragment.getResources().getDimensionPixelSize(R.dimen.set_del_dialog_horizontal_margins), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
