/*
 * Loads the font list from the service's assets on a background thread. Back on the UI thread it
 * replaces the service's font entries, refreshes the adapter, restores the selected index and
 * shows the font popup. Both references are dropped once the task finishes or is cancelled.
 */
package com.calrefen.fontmaker.service;

import android.graphics.Typeface;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.commons.lang3.tuple.Triple;

final class FontLoadTask extends AsyncTask {
    private FontyInputService service;
    private ArrayList<Triple<String, Typeface, String>> fonts;
    /**
     * Stays -1 when no loaded font's name matches currentFontName; volatile so the UI thread sees
     * the value found in the background.
     */
    private volatile int selectedFontIndex = -1;

    @Override
    protected Object doInBackground(Object[] params) {
        fonts = FontUtils.loadFonts(service.getAssets());
        int index = 0;
        for (Triple<String, Typeface, String> font : fonts) {
            if (font.getLeft().equals(service.currentFontName)) {
                selectedFontIndex = index;
                break;
            }
            index++;
        }
        return null;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
        super.onProgressUpdate((Void[])progress);
    }

    @Override
    protected void onPostExecute(Object result) {
        service.fontEntries.clear();
        service.fontEntries.addAll(fonts);
        // addAll has already copied the references into fontEntries, so clearing this list leaves
        // the entries intact.
        fonts.clear();
        service.fontAdapter.notifyDataSetChanged();
        if (selectedFontIndex != -1)
            service.selectedFontIndex = selectedFontIndex;
        service.showPopup(service.getFontList(), service.getPopupBounds());
        fonts = null;
        service = null;
    }

    @Override
    protected void onCancelled() {
        fonts = null;
        service = null;
    }

    @Override
    protected void onCancelled(Object result) {
        super.onCancelled((Void) result);
    }
    FontLoadTask(FontyInputService service) {
        this.service = service;
    }
}
