/*
 * Accepts every directory and each file whose name ends in one of the given extensions and whose
 * size is below maxLength. It is used with File.listFiles, so directories stay browsable while
 * only matching files are listed.
 */
package com.calrefen.fontmaker.filechooser.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

final class ExtensionFilter implements FileFilter {

    private ArrayList<String> extensions;
    private int maxLength;

    ExtensionFilter(ArrayList<String> extensions, int maxLength) {
        this.extensions = extensions;
        this.maxLength = maxLength;
    }

    public final boolean accept(File file) {
        boolean match;

        match = file.isDirectory();
        if (!match) {
            String fileName;

            fileName = file.getName().toLowerCase();

            Iterator<String> i = extensions.iterator();
            // Stops at the first matching extension, and an empty extension list rejects every
            // file.
            do {
                if (!i.hasNext()) {
                    break;
                }

                String ext;

                // The backslash escapes the extension's leading dot, so ".ttf" gives the pattern
                // ".{0,}\.TTF$" after upper-casing. That pattern matches "FONT.TTF" but not
                // "FONTTTF".
                ext = String.format(".{0,}\\%s$", i.next());
                ext = ext.toUpperCase(Locale.getDefault());
                // Both sides are upper-cased so the match ignores case.
                fileName = fileName.toUpperCase(Locale.getDefault());
                // The size limit is strict, and createExtensionFilter passes Integer.MAX_VALUE.
                if (fileName.matches(ext) && file.length() < maxLength) {
                    match = true;
                } else {
                    match = false;
                }
            } while (!match);
        }

        return match;
    }
}
