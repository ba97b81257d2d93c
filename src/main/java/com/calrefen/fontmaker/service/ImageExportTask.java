/*
 * Renders the given text as styled bitmaps in the service's current typeface and selected palette
 * color, saves them to the result file and asks the service to commit that file. The background
 * loop is a small state machine: 1 asks for rendering, 1000 marks rendering in progress, and 2
 * means the bitmaps are ready to save; onReceiveValue and onProgressUpdate also move the state. On
 * completion or cancel the bitmaps are recycled and the service's exportTask is cleared.
 */
package com.calrefen.fontmaker.service;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;

final class ImageExportTask extends AsyncTask implements ValueCallback {

    private volatile int state = 0;
    private volatile Bitmap[] bitmaps;
    private volatile int receivedCount = 0;
    private FontyInputService service;

    @Override
    protected void onPreExecute() {
        state = 1;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((String[]) params);
    }

    /**
     * Takes the font name from the second parameter and passes the third to the renderer.
     */
    private String doInBackground(String... parameters) {
        String fontName = parameters[1];
        try {
            while (true) {
                // Sleeps in 10 ms steps while nothing is pending, so a cancel is noticed on the
                // next pass.
                if (state == 0 || state == 1000)// wait while idle or rendering
                    Thread.sleep(10);
                if (isCancelled()) return null;
                if (state == 1) {
                    state = 1000;
                    bitmaps = FontImageRenderer.drawStyledBitmap(service,
                            service.currentTypeface,
                            fontName,
                            parameters[2],
                            FontyInputService.DEFAULT_WIDTH,
                            FontyInputService.DEFAULT_HEIGHT,
                            service.colorPalette[service.selectedColorIndex]);
                    state = 2;
                } else if (state == 2) {
                    String ext = service.getImageFormat();
                    String fileName = KbSettings.getResultFilePath(ext);

                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    // Commits only when saving succeeds; either way the loop ends here.
                    if( FontImageRenderer.saveBitmaps(bitmaps, fileName))
                        service.commitImage(fileName, mimeTypeMap.getMimeTypeFromExtension(ext));
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object[] bitmap) {
        state = 2;
    }

    @Override
    protected void onPostExecute(Object bitmap) {
        releaseResources();
    }

    @Override
    protected void onCancelled(Object o) {
        releaseResources();
    }

    ImageExportTask(FontyInputService service) {
        this.service = service;
    }

    /**
     * Runs on the UI thread after completion or cancel; the recycled bitmaps must not be drawn
     * afterwards.
     */
    private void releaseResources() {
        if (bitmaps != null)
            for (Bitmap bitmap : bitmaps)
                bitmap.recycle();
        bitmaps = null;
        service.exportTask = null;
        service = null;
    }

    @Override
    public void onReceiveValue(Object o) {
        state++;
    }
}
