/*
 * WebView script callback: the result arrives JSON-encoded, so Gson decodes it once into the plain
 * path string, which is logged and passed to the fragment's drawing view.
 */
package com.calrefen.fontmaker.genui;

import android.util.Log;
import android.webkit.ValueCallback;

import com.google.gson.Gson;

/** Получает упрощённый путь и передаёт его в drawingView
 *
 */
final class SimplifiedPathCallback implements ValueCallback {
    private GenericUIFragment fragment;

    SimplifiedPathCallback(GenericUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceiveValue(Object o) {
        // The value must be a String. A null value throws on length() before reaching drawingView.
        String s = new Gson().fromJson((String) o, String.class);
        // Logs the decoded length and text.
        Log.i("SIMPLE", "RECEIVE SIMPLIFIED ( " + s.length() + " ) : " + s);


        fragment.drawingView.setSimplifiedPath(s);
    }
}
