/*
 * AsyncTask that fills the SVG picker's grid off the main thread. onPreExecute resets the bar and
 * shows the grid, doInBackground renders each file to a PNG at the adapter's item path and
 * publishes (done, total), onProgressUpdate grows the grid to the done count, and onPostExecute
 * shows the empty text when nothing was found. The shared selection holds the folder, the file
 * list, the reused bitmap and canvas and the views. The grid passed to execute must be the one
 * whose adapter names the output files.
 */
package com.calrefen.fontmaker.sp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;
import com.calrefen.fontmaker.sp.view.SvgGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lists the dialog's SVG files, renders each into the dialog's bitmap and stores it as the grid
 * adapter's cell image, growing the grid's count as cells become ready. Shows the empty text when
 * there are none.
 */
final class SvgLoadTask extends AsyncTask<SvgGridView, Integer, Integer> {
    private SvgSelection selection;
    private SvgGridView gridView;

    SvgLoadTask(SvgSelection selection) {
        this.selection = selection;
    }

    @Override
    protected final void onPreExecute() {
        // Determinate from here on, so the bar can show progress per file.
        selection.progressBar.setIndeterminate(false);
        selection.progressBar.setProgress(0);
        selection.emptyText.setVisibility(View.GONE);
        selection.gridView.setVisibility(View.VISIBLE);
    }

    @Override
    protected final Integer doInBackground(SvgGridView... views) {
        gridView = views[0];
        // No folder gives an empty list, which ends in the empty text.
        ArrayList<File> list = selection.directory != null
                ? SvgSelection.listSvgFiles(selection, selection.directory) : new ArrayList<File>();
        selection.files = list;
        // 48 dp per cell, 144 px at density 3.0.
        int size = DensityUtils.dpToPx(48);
        // Made once and reused by later runs on the same selection, which keep that first size.
        if (selection.bitmap == null) {
            selection.bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            selection.canvas = new Canvas(selection.bitmap);
        }
        // A cancel stops between files; the file in progress still finishes.
        for (int i = 0; i < list.size() && !isCancelled(); i++) {
            File out = gridView.adapter.getItemFile(i);
            // Parent folders of the output file are made before it is opened.
            out.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(list.get(i)); OutputStream os = new FileOutputStream(out)) {
                SVG svg = SVG.getFromInputStream(in);
                // Without a viewBox the document size becomes one, so rendering can scale the
                // picture to fit the cell.
                if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0 && svg.getDocumentHeight() > 0)
                    svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
                // Cleared for every file, since the same bitmap is reused.
                selection.bitmap.eraseColor(Color.TRANSPARENT);
                svg.renderToCanvas(selection.canvas, new RectF(0, 0, selection.bitmap.getWidth(), selection.bitmap.getHeight()));
                // PNG is lossless, so the quality 100 has no effect; both streams close with the
                // try block.
                selection.bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } catch (Exception e) {
                // an unreadable file keeps its cell, left empty
                out.delete();
            }
            // Published after a failed file too, so the count always reaches the total.
            publishProgress(i + 1, list.size());
        }
        return list.size();
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        selection.progressBar.setMax(values[1]);
        selection.progressBar.setProgress(values[0]);
        // The item count follows the done count, so a cell appears only once its image is written
        // or given up.
        gridView.setItemCount(values[0]);
        gridView.adapter.notifyDataSetChanged();
    }

    @Override
    protected final void onPostExecute(Integer count) {
        // idle, the bar looks like the divider again
        selection.progressBar.setIndeterminate(true);
        if (count == 0) {
            // Zero also covers a missing folder.
            selection.emptyText.setVisibility(View.VISIBLE);
            selection.gridView.setVisibility(View.GONE);
        }
    }
}
