/*
 * Brings back the last editing session in the background behind a cancelable progress dialog.
 * restoreData reads the saved sketch name from the activity's private preferences and waits for
 * the recent-fonts adapter and the script bridge. It then loads the sketch, recovers it from the
 * session directory, posts the editor fragment to the UI thread and waits until that fragment is
 * resumed. When the name is not found in the adapter, the session is cleared instead. Each wait
 * checks every 100 ms and ends the task early on an interrupt, which is what canceling the dialog
 * causes.
 */
package com.calrefen.fontmaker.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.MainActivity;

import garteto.analytics.Analytics;
import garteto.recent.RecentFontsAdapter;

public final class RestoreDataTask extends AsyncTask {

    final MainFragment fragment;
    private AlertDialog dialog = null;
    private MainActivity activity;

    public RestoreDataTask(MainFragment fragment) {
        this.fragment = fragment;
        activity = (MainActivity) fragment.getActivity();
    }

    @Override
    protected final void onCancelled() {
        Log.i("SMAIN", " CANCELED TASK  = ================================== = = = = = =");
        super.onCancelled();
    }

    @Override
    protected final void onPreExecute() {
        dialog = android.support.constraint.UiUtils.showProgressDialog(fragment.getActivity(), "Restoring your data");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface d) {
                RestoreDataTask.this.cancel(true);
            }
        });
    }

    protected final Object doInBackground(Object[] paths) {
        return restoreData();
    }

    protected final void onProgressUpdate(Object[] progress) {
    }

    private Void restoreData() {
        SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
        // Restoring is attempted at most three times
        if (sp.getInt("SSO", 0) < 3) {
            // The counter is raised before any restore work, so an attempt that never finishes
            // still counts. A stored value of 2 is written as 3 here, and later runs skip the
            // restore.
            sp.edit().putInt("SSO", sp.getInt("SSO", 0) + 1).apply();
            final String name = sp.getString("SKETCH", null);
            if (name != null) {
                // Wait until the font list and the script bridge are ready
                try {
                    // Any exception, including the interrupt from canceling, ends the task here
                    // without restoring.
                    while (fragment.adapter.isLoading() || !activity.jsBridge.windowLoaded) {
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    return null;
                }
                RecentFontsAdapter adapter = fragment.adapter;
                int pos = adapter.findPosition(name);
                if (pos != -1) {
                    // Marks the restored font as the clicked entry in the recent-fonts adapter.
                    adapter.clickedPosition = pos;
                }
                if (pos < 0) {
                    // A name saved in preferences but missing from the list leaves nothing to
                    // restore, so the session is cleared.
                    activity.clearSession(true);
                } else {
                    final FontEditorJS fontEditor = activity.loadFontSketch(name);
                    if (fontEditor != null) {
                        // The wait continues until the editor is ready and also has no pending
                        // load.
                        while (!fontEditor.isReady() || fontEditor.isPending()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                return null;
                            }
                        }
                        fontEditor.recover(activity.sessionDir);
                        fontEditor.setChanged(true);
                        fontEditor.moveToTempFile();
                        // The index and the unicode string are read on this background thread and
                        // captured as finals for the UI runnable, which passes the index on as a
                        // string.
                        final int idx = sp.getInt("IDX", 0);
                        final String unicodeStr = sp.getString("SVG", "");
                        // The editor fragment is created and shown on the UI thread while this
                        // thread goes on to poll for it.
                        this.activity.runOnUiThread(new Runnable() {
                            public final void run() {
                                final Fragment editor = EditorFragment.newInstance(name, "", false, "" + idx, unicodeStr);
                                MainFragment.showFragmentWithBackStack(editor, RestoreDataTask.this.fragment, "Editor");
                                editor.setTargetFragment(RestoreDataTask.this.fragment, 0);
                            }
                        });
                        // Wait until the editor is shown
                        FragmentManager fm = fragment.getFragmentManager();
                        // Returning only once the fragment tagged Editor is resumed keeps the
                        // progress dialog up until the editor is on screen.
                        while (true) {
                            Fragment sessionFragment = fm.findFragmentByTag("Editor");
                            if (sessionFragment != null && sessionFragment.isResumed()) {
                                return null;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                return null;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    protected final void onPostExecute(Object param) {
        dialog.dismiss();
        // Every run that is not canceled reaches this point, so the event is also sent when
        // nothing was restored.
        Analytics.track(Analytics.DATA_RESTORED);
    }
}
