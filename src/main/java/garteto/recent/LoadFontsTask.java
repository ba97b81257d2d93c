/*
 * Fills the adapter with the parsable sketches in its folder, newest first. Parsing runs off the
 * UI thread, but each font is posted to the UI thread through AddFontRunnable, so this task
 * changes the list only there. The loading flag is set in onPreExecute and cleared in
 * onPostExecute, which also shows the empty state when nothing was added.
 */
package garteto.recent;

import android.os.AsyncTask;
import garteto.model2.FontInfo;

import java.io.File;
import java.util.Arrays;

public final class LoadFontsTask extends AsyncTask<Void, FontInfo, Void> {
    private RecentFontsAdapter adapter;

    public LoadFontsTask(RecentFontsAdapter adapter) {
        this.adapter = adapter;
        this.adapter.fragment.getActivity();
    }

    private Void loadInBackground() {
        File[] files = new File(this.adapter.folderPath).listFiles(new SketchFileFilter());
        // A missing or unreadable folder lists nothing, and the list stays empty.
        if (files == null) {
            return null;
        }
        Arrays.sort(files, new NewestFirstComparator());
        try {
            for (File file : files) {
                // Unparsable files return null and are skipped; an exception stops the loop, and
                // fonts already posted stay.
                FontInfo font = FontInfo.fromSketchFile(file.getAbsolutePath());
                if (font != null) {
                    this.adapter.fragment.getActivity().runOnUiThread(new AddFontRunnable(this.adapter, font));
                }
            }
            return null;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    protected final Void doInBackground(Void[] params) {
        return loadInBackground();
    }

    @Override
    protected final void onPostExecute(Void result) {
        if (this.adapter.fonts.size() == 0) {
            this.adapter.fragment.showEmptyState();
        }
        this.adapter.loading = false;
    }

    @Override
    protected final void onProgressUpdate(FontInfo[] values) {
    }

    @Override
    protected final void onPreExecute() {
        this.adapter.loading = true;
    }
}
