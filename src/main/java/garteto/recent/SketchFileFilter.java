/*
 * Accepts names ending in .skf, case-sensitively, so Font.SKF is rejected.
 */
package garteto.recent;

import java.io.File;
import java.io.FilenameFilter;

final class SketchFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name != null && name.endsWith(".skf");
    }
}
