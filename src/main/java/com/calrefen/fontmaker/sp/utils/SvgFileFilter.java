/*
 * Accepts a file only when its lowercased name ends in .svg and its length is strictly below the
 * owning selection's maxSvgSizeBytes, which is read on every call rather than copied at
 * construction.
 */
package com.calrefen.fontmaker.sp.utils;

import java.io.File;
import java.io.FileFilter;

final class SvgFileFilter implements FileFilter {
    private SvgSelection selection;

    SvgFileFilter(SvgSelection selection) {
        this.selection = selection;
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName().toLowerCase();
        return name.endsWith(".svg") && file.length() < this.selection.maxSvgSizeBytes;
    }
}
