/*
 * The background thread only paces the work. On each loop it posts this task as a Runnable to the
 * UI thread, sleeps in 15 ms slices until that step sets stepDone, then publishes one progress
 * tick. Each run() call handles one index. For other glyphs it unions the stored sketch with
 * clipPath through Regions limited to the drawing view's size, then saves the result. For the
 * glyph open in the editor it merges clipPath into the drawing view. Callers set editor, dialog,
 * glyphIndices and clipPath before execution, and onPreExecute records the view size.
 */
package com.calrefen.fontmaker.ui;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.calrefen.fontmaker.sketch.PathHolder;

/**
 * Pastes the copied sketch into every glyph selected in {@link PasteToManyDialog}, one glyph per UI thread step
 */
final class PasteToManyTask extends AsyncTask implements Runnable {
    EditorFragment editor;
    PasteToManyDialog dialog;
    int[] glyphIndices;
    private int viewWidth = 0;
    private int viewHeight = 0;
    Path clipPath = null;
    private int glyphPos = 0;
    /**
     * running and stepDone are written on the UI thread and read by the worker, hence volatile.
     */
    private volatile boolean running = true;
    private volatile boolean stepDone = true;
    private boolean modified = false;

    PasteToManyTask() {

    }

    @Override
    protected void onPreExecute() {
        viewWidth = editor.drawingView.getWidth();
        viewHeight = editor.drawingView.getHeight();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runWorker();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // One tick per step, including the last step, which only stops the loop; ProgressBar
        // clamps the extra tick at its max.
        dialog.progressBar.setProgress(dialog.progressBar.getProgress() + 1);
    }

    @Override
    protected void onPostExecute(Object result) {
        editor.glyphGrid.loadAllGlyphs();
        finishPaste();
    }

    @Override
    protected void onCancelled(Object res) {
        // On cancel the glyphs pasted so far stay saved; the grid is still reloaded and the dialog
        // closed.
        editor.glyphGrid.loadAllGlyphs();
        finishPaste();
    }

    private void finishPaste() {
        // modified is set only when the open glyph was a target. In that case the paste selection
        // is cleared and the brush restored.
        if (modified) {
            editor.spView.clearPaste();
            editor.resetBrushRadio();
            editor.pasteSelectorButton.setVisibility(View.INVISIBLE);
        }
        if (dialog != null) dialog.dismiss();
        editor.drawingView.setEnabled(true);
    }

    private Void runWorker() {
        int gc = editor.fontEditor.getGlyphNumber();
        while (running) {
            stepDone = false;
            editor.getActivity().runOnUiThread(this);
            try {
                do {
                    Thread.sleep(15);
                } while (!stepDone);
                publishProgress(0);
                // Cancellation is checked only after a step completes, so it takes effect between
                // glyphs, never in the middle of one.
                if (isCancelled()) break;
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        Log.i("SMAIN", "  FINISH    BACKGROUND     THREAD");
        return null;
    }

    @Override
    public void run() {
        if (glyphPos >= glyphIndices.length) {
            running = false;
            stepDone = true;
            return;
        }

        if (glyphIndices[glyphPos] < 0) return;
        if (glyphIndices[glyphPos] != editor.glyphIndex) {
            PathHolder glyph = editor.fontEditor.readGlyphSketchN(glyphIndices[glyphPos], null, false);
            if (glyph == null) glyph = new PathHolder();
            if (glyph.path == null) glyph.path = new Path();

            try {
                Path resultPath = glyph.path;
                // Bounds are 0..size-1. setPath with this clip turns the stored outline into a
                // filled area inside the drawing space.
                Region drawingSpace = new Region(0, 0, viewWidth - 1, viewHeight - 1);
                Region clip = new Region();
                RectF clipBounds = new RectF();
                Rect clipRect = new Rect();
                drawingSpace.setPath(resultPath, drawingSpace);
                clipPath.computeBounds(clipBounds, true);
                clipBounds.roundOut(clipRect);
                // Clamps the paste bounds to the drawing space. Example: roundOut bounds (-3, 10,
                // 120, 400) in a 100x300 view become (0, 10, 99, 299).
                clipRect.left = clipRect.left < 0 ? 0 : clipRect.left;
                clipRect.right = clipRect.right > viewWidth - 1 ? viewWidth - 1 : clipRect.right;
                clipRect.top = clipRect.top < 0 ? 0 : clipRect.top;
                clipRect.bottom = clipRect.bottom > viewHeight - 1 ? viewHeight - 1 : clipRect.bottom;
                clip.set(clipRect);
                clip.setPath(clipPath, clip);
                // UNION adds the pasted area to the existing shape. getBoundaryPath then writes
                // the combined outline back into glyph.path, which is what gets saved.
                drawingSpace.op(clip, Region.Op.UNION);
                clip.setEmpty();
                resultPath.reset();
                drawingSpace.getBoundaryPath(resultPath);
                drawingSpace.setEmpty();
                // A glyph entry is created when missing, so the sketch has something to attach to.
                if (editor.fontEditor.getGlyph(glyphIndices[glyphPos]) == null)
                    editor.fontEditor.insertGlyph(glyphIndices[glyphPos], true);
                editor.fontEditor.saveGlyphSketch_New(glyphIndices[glyphPos], glyph);
            } catch (Exception | Error e) {
                e.printStackTrace();
                Toast.makeText(editor.getActivity(), "Paste failed on a glyph", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Passes a copy, so the shared clipPath object is not handed to the drawing view while
            // later glyphs still need it.
            editor.drawingView.mergePath(new Path(clipPath));
            modified = true;
        }
        ++glyphPos;
        // Set last, after glyphPos advances, so the worker's next loop sees a finished step.
        stepDone = true;
    }
}
