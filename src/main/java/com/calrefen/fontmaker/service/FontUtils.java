/*
 * Static helpers that keep no state. loadFonts builds the font list from three sources in a fixed
 * order, giving every entry the same Latin sample text. fitTextSize scales a paint's text size to
 * a target line height, and getThreadCount sizes a worker pool.
 */
package com.calrefen.fontmaker.service;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;

import com.calrefen.fontmaker.sketch.LanguageSamples;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.tuple.Triple;

/**
 * Fonts the keyboard offers, and text and thread sizes for its pictures.
 */
final class FontUtils {

    /**
     * Private so no instance is ever made.
     */
    private FontUtils() {
    }

    /**
     * Lists (name, typeface, sample text) for the font list: first "@Default", the plain typeface
     * the keyboard starts with (index 0), then the user's fonts (*.ttf in the fonts folder
     * updateFontsChanged watches) by name, then the example fonts from the assets. A file that is
     * no font is left out.
     */
    static ArrayList<Triple<String, Typeface, String>> loadFonts(AssetManager assets) {
        ArrayList<Triple<String, Typeface, String>> fonts = new ArrayList<>();
        // Added first, so it is always index 0, even when no file or asset loads.
        fonts.add(Triple.of("@Default", Typeface.DEFAULT, LanguageSamples.getSampleText("Latin")));

        File fontsDir = new File(Environment.getExternalStorageDirectory() + "/Fonty/fonts/");
        // listFiles returns null when the folder is missing or cannot be read, and the check below
        // then skips straight to the assets.
        File[] files = fontsDir.listFiles();
        if (files != null) {
            // Sorted by path, which inside one folder orders by file name, case-sensitively.
            Arrays.sort(files);
            for (File file : files) {
                // The suffix match is case-sensitive, so a name ending in ".TTF" is skipped.
                if (file.getName().endsWith(".ttf")) {
                    try {
                        // For a file that is no font createFromFile returns Typeface.DEFAULT.
                        Typeface typeface = Typeface.createFromFile(file);
                        if (typeface != Typeface.DEFAULT) {
                            // The name without its 4-character ".ttf", so "Bold.ttf" is listed as
                            // "Bold".
                            fonts.add(Triple.of(file.getName().substring(0, file.getName().length() - 4),
                                    typeface, LanguageSamples.getSampleText("Latin")));
                        }
                    } catch (RuntimeException e) {
                        // A failure on one file is logged, and the loop goes on with the next.
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // The catch sits outside the loop, so one failing asset drops it and every example
            // font after it.
            for (String name : assets.list("web/examplefonts")) {
                if (name.endsWith(".ttf")) {
                    fonts.add(Triple.of(name.substring(0, name.length() - 4),
                            Typeface.createFromAsset(assets, "web/examplefonts/" + name), LanguageSamples.getSampleText("Latin")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fonts;
    }

    /**
     * The text size at which one line of the paint's typeface (bottom - top) is px high. For
     * example, a 16 px line at size 12 and px 40 give 12 * 40 / 16 = 30. The paint is not changed.
     */
    static float fitTextSize(Paint paint, float px) {
        Paint measure = new Paint(paint);
        // Measured on a copy at the fixed size 12; line height grows in proportion to text size,
        // so one measurement gives the ratio.
        measure.setTextSize(12);
        Paint.FontMetrics fm = measure.getFontMetrics();
        return 12 * px / (fm.bottom - fm.top);
    }

    /** One encoder thread per processor. */
    static int getThreadCount() {
        // The count of processors the VM has now, never below 1.
        return Runtime.getRuntime().availableProcessors();
    }
}
