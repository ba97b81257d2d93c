/*
 * Loads a sketch into the activity's font editor off the UI thread and then opens EditorFragment
 * on it. onPreExecute shows a progress dialog whose cancellation cancels this task. The background
 * step loads the file and polls every 100 ms until the editor is no longer pending. onPostExecute
 * shows an error when loading failed or the editor is not ready, and each ending sets
 * actionsEnabled back to true.
 */
package garteto.recent;

import android.app.Fragment;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.ui.EditorFragment;
import com.calrefen.fontmaker.ui.MainFragment;
import garteto.analytics.Analytics;

final class SketchOpenTask extends AsyncTask<String, Void, Void> {
    private RecentFontsAdapter adapter;
    private AlertDialog progressDialog;
    /**
     * Volatile because the background step writes it and onPostExecute reads it; null means
     * loading failed.
     */
    private volatile String sketchPath;

    SketchOpenTask(RecentFontsAdapter adapter, String sketchPath) {
        this.progressDialog = null;
        this.adapter = adapter;
        this.sketchPath = sketchPath;
    }

    private Void openSketch(String... strings) {
        MainActivity activity = (MainActivity) this.adapter.fragment.getActivity();
        try {
            // Waits once for 100 ms, not until the bridge window has loaded.
            if (this.adapter.isLoading() && !activity.jsBridge.windowLoaded) {
                Thread.sleep(100L);
            }
        } catch (Exception unused) {
            return null;
        }
        // Only the first argument is used.
        FontEditorJS fontEditor = activity.loadFontSketch(strings[0]);
        if (fontEditor == null) {
            this.sketchPath = null;
        } else {
            // The path is taken from the argument, replacing the constructor's value.
            this.sketchPath = strings[0];
            while (fontEditor.isPending()) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException unused) {
                    return null;
                }
            }
            // An interrupt from cancel(true) returns before this move.
            fontEditor.moveToTempFile();
        }
        return null;
    }

    @Override
    protected final Void doInBackground(String[] params) {
        return openSketch(params);
    }

    @Override
    protected final void onPostExecute(Void result) {
        // The dialog is closed before either outcome.
        this.progressDialog.dismiss();
        MainActivity activity = (MainActivity) this.adapter.fragment.getActivity();
        if (this.sketchPath == null || !activity.fontEditor.isReady()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
            builder.setMessage("Sketch file either is corrupted or has not supported format").setCancelable(false).setPositiveButton("Ok", new OpenOkListener());
            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.show();
        } else {
            // The editor fragment opens on the loaded path, with the list fragment as its target.
            Fragment editorFragment = EditorFragment.newInstance(this.sketchPath, "", false, "0", "");
            MainFragment.showFragmentWithBackStack(editorFragment, this.adapter.fragment, "Editor");
            editorFragment.setTargetFragment(this.adapter.fragment, 0);
            Analytics.track(Analytics.EDITOR_OPENED);
        }
        this.adapter.actionsEnabled = true;
    }

    @Override
    protected final void onProgressUpdate(Void[] values) {
    }

    @Override
    protected final void onPreExecute() {
        this.progressDialog = android.support.constraint.UiUtils.showProgressDialog(this.adapter.fragment.getActivity(), "Opening sketch");
        this.progressDialog.setOnCancelListener(new OpenCancelListener(this));
    }

    @Override
    protected final void onCancelled() {
        // onPostExecute does not run after cancel, so this is the cancelled path's reset.
        this.adapter.actionsEnabled = true;
        Log.i("SMAIN", " CANCELED TASK  = ================================== = = = = = =");
        super.onCancelled();
    }
}
