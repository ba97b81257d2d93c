/*
 * Generates the font file for a sketch and then opens its preview. The progress dialog shown in
 * onPreExecute can be cancelled, which cancels the task. The background step loads the sketch into
 * the activity's editor and polls until loading and generation are done. onPostExecute then shows
 * either an error or SharePreviewFragment. Success, failure and cancel each set actionsEnabled
 * back to true.
 */
package garteto.recent;

import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.LanguageSamples;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.ui.MainFragment;
import com.calrefen.fontmaker.ui.SharePreviewFragment;
import garteto.analytics.Analytics;
import garteto.model2.FontInfo;

import java.util.Hashtable;

final class FontGenerateTask extends AsyncTask<Void, String, Void> {
    private RecentFontsAdapter adapter;
    private AlertDialog progressDialog;
    /**
     * Written on the background thread and read in onPostExecute, hence volatile; null marks a
     * sketch that could not be loaded.
     */
    private volatile String sketchPath;
    private FontInfo font;

    FontGenerateTask(RecentFontsAdapter adapter, FontInfo font, int source) {
        this.progressDialog = null;
        this.adapter = adapter;
        this.font = font;
        this.sketchPath = this.font.filePath;
    }

    /**
     * Polls every 100 ms, first until the editor is no longer pending and then, after
     * moveToTempFile and generateFont, until activity.generating clears. An interrupt, as sent by
     * cancel(true), returns at once without finishing.
     */
    private Void generateFont() {
        MainActivity activity = (MainActivity) this.adapter.fragment.getActivity();
        FontEditorJS fontEditor = ((MainActivity) this.adapter.fragment.getActivity()).loadFontSketch(this.sketchPath);
        if (fontEditor == null) {
            this.sketchPath = null;
        } else {
            while (fontEditor.isPending()) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException unused) {
                    return null;
                }
            }
            fontEditor.moveToTempFile();
            activity.generateFont(false);
            while (activity.generating) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException unused) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void[] params) {
        return generateFont();
    }

    @Override
    protected final void onPostExecute(Void result) {
        // The progress dialog is closed first in both outcomes.
        this.progressDialog.dismiss();
        MainActivity activity = (MainActivity) this.adapter.fragment.getActivity();
        // The sketch could not be loaded, so the editor still holds another font (or none):
        // nothing was generated, and the error is shown instead of a preview.
        if (this.sketchPath == null) {
            new AlertDialog.Builder(activity, R.style.CustomAlertDialog).setMessage("Sketch file either is corrupted or has not supported format").setPositiveButton("Ok", new OpenOkListener()).show();
            this.adapter.actionsEnabled = true;
            return;
        }
        this.font.charList = activity.fontEditor.getEditedCharacters();
        // The output path joins fontsDir and the editor's output name, e.g. /x/fonts and Abc give
        // /x/fonts/Abc.ttf.
        String fontPath = activity.fontsDir + "/" + activity.fontEditor.getOutFontName() + ".ttf";
        // The sample text comes from the code points of the editor's language, one character per
        // int.
        int[] codePoints = LanguageSamples.getLanguageCodePoints(((MainActivity) this.adapter.fragment.getActivity()).fontEditor.getLanguageName());
        MainFragment.showFragmentWithBackStack(SharePreviewFragment.newInstance(fontPath, new String(codePoints, 0, codePoints.length), this.font.name, this.font.author, this.font.contact, this.font.language, this.font.charList), this.adapter.fragment, "Preview");
        Analytics.track(Analytics.PREVIEW_OPENED);
        // Store the new checksum in the sketch file
        if (this.font.checksum != activity.fontEditor.getCheckSum()) {
            this.font.checksum = activity.fontEditor.getCheckSum();
            // The sketch is copied onto its own path with a FontCheckSum entry, so only a changed
            // checksum rewrites the file.
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("FontCheckSum", this.font.checksum);
            FontEditorJS.copySketch(this.font.filePath, this.font.filePath, hashtable);
        }
        this.adapter.actionsEnabled = true;
    }

    @Override
    protected final void onProgressUpdate(String[] values) {
    }

    @Override
    protected final void onPreExecute() {
        this.progressDialog = android.support.constraint.UiUtils.showProgressDialog(this.adapter.fragment.getActivity(), "Generating font");
        this.progressDialog.setOnCancelListener(new GenerateCancelListener(this));
    }

    @Override
    protected final void onCancelled() {
        // After cancel(true), onPostExecute does not run, so this is where a cancelled task
        // re-enables actions.
        this.adapter.actionsEnabled = true;
        Log.i("SMAIN", " CANCELED TASK  = ================================== = = = = = =");
        super.onCancelled();
    }
}
