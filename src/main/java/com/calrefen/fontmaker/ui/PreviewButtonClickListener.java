/*
 * Opens a preview of the sketch's font file, building the .ttf first when MainActivity reports it
 * out of date.
 */
package com.calrefen.fontmaker.ui;

import android.view.View;

import com.calrefen.fontmaker.sketch.MainActivity;

/**
 * Preview runs only while savedGlyphIndex is -1. The current glyph is reloaded first.
 */
final class PreviewButtonClickListener implements View.OnClickListener {
    private EditorFragment fragment;

    PreviewButtonClickListener(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {

        if (fragment.savedGlyphIndex == -1) {

            // Reloads the shown glyph by its own index before the up-to-date check runs.
            fragment.drawingView.loadGlyph(fragment.drawingView.glyphIndex);

            // fontsDir and fontEditor are both read from the hosting MainActivity.
            MainActivity mainActivity = (MainActivity) fragment.getActivity();
            // For example, fontsDir + "/MyFont.ttf"; an out-of-date font is generated first, then
            // previewed.
            final String path = mainActivity.fontsDir + "/" + mainActivity.fontEditor.getOutFontName() + ".ttf";

            if (mainActivity.isFontUpToDate()) {
                fragment.openPreview(path);
            } else {
                // The task gets the path both as a constructor argument and as its execute
                // parameter.
                new FontGenerateTask(fragment, path).execute(path);
            }
        }
    }
}
