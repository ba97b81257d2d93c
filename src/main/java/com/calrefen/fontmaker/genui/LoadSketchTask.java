/*
 * Loads a font sketch on a background thread behind a progress dialog, then opens glyph 0 for
 * editing unless the fragment's view mode is TABLE. The dialog is created in onPreExecute and
 * dismissed in onPostExecute, both on the UI thread.
 */
package com.calrefen.fontmaker.genui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

final class LoadSketchTask extends AsyncTask {
	private ProgressDialog dialog = null;
	private GenericUIFragment fragment;

	private LoadSketchTask(GenericUIFragment d)
	{
		fragment = d;
	}

	LoadSketchTask(GenericUIFragment d, byte unused)
	{
		this(d);
	}

	@Override
	protected final Object doInBackground(Object[] args) {
		String[] paths = (String[]) args;
		fragment.mainActivity.loadFontSketch(paths[0]);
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
		// The dialog is cancelable, but with no cancel listener, backing out only closes it and
		// the sketch load keeps running.
		dialog = ProgressDialog.show(fragment.getActivity(), "Loading sketch",
				"SKETCH " + "SKETCH" + " SKETCH", true, true);
	}

}
