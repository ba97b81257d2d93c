/*
 * Loads a font file on a background thread while a cancelable progress dialog is shown, then opens
 * glyph 0 for editing unless the fragment is in table view. AsyncTask calls onPreExecute before
 * the other callbacks, so the dialog is set before onPostExecute dismisses it.
 */
package com.calrefen.fontmaker.genui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

final class LoadFontTask extends AsyncTask {
    private ProgressDialog dialog = null;
    private GenericUIFragment fragment;

    private LoadFontTask(GenericUIFragment d)
    {
        fragment = d;
	}

    LoadFontTask(GenericUIFragment d, byte unused)
    {
        this(d);
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        String[] paths = (String[]) args;
        // Only the first path is read, so execute needs at least one path string and ignores any
        // others.
        fragment.mainActivity.loadFontFile(paths[0]);
        return null;
    }

    @Override
    protected final void onPostExecute(Object result1) {
        dialog.dismiss();
        if (fragment.editMode != ViewMode.TABLE) {
            fragment.editGlyph(0);
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] progress) {
    }

    @Override
    protected final void onPreExecute() {
        dialog = ProgressDialog.show(fragment.mainActivity, "Loading font", "Load font :Kuku font", true, true);
    }

}
