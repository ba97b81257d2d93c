/*
 * Reads the template font from the app's assets through Font and checks what the rest of the font
 * code relies on. This covers the glyph count, glyph-to-code-point mapping, advance widths and
 * bearings, outlines turned into SVG paths, and the name table records. assetFile copies an asset
 * to a temporary file so the font can be opened by path.
 */
package org.apache.batik.svggen.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontTest {

    /** Copies an asset to a file, as MainActivity does before opening a font. */
    public static String assetFile(String asset) throws Exception {
        // The temporary file is deleted when the JVM exits, not at the end of the test.
        File f = File.createTempFile("asset", ".ttf");
        f.deleteOnExit();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            // REPLACE_EXISTING is needed because createTempFile has already made the file, and
            // Files.copy would otherwise throw FileAlreadyExistsException.
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f.getPath();
    }

    @Test
    public void templateGivesGlyphsWithCodePointsWidthsOutlinesAndNames() throws Exception {
        String path = assetFile("web/fonts/n1024.ttf");
        Font font = Font.createFnt(path);

        assertEquals(2032, font.getNumGlyphs());
        // Fewer codes than glyphs means some glyphs have none, such as glyph 0, checked next.
        assertEquals(1986, font.getCodes().length);
        assertEquals(0, font.getGlyph(0).getUnicode().length);
        Glyph a = font.getGlyph(36);
        assertArrayEquals(new int[]{'A'}, a.getUnicode());
        assertEquals(1401, a.getAdvanceWidth());
        assertEquals(61, a.getLeftSideBearing());
        // Outlines are in font units. Each contour begins with M, uses L for straight segments and
        // ends with Z, so 'A' has two contours.
        assertEquals("M695 1392L375 552L1010 552L695 1392Z"
                + "M631 1493L762 1493L1333 0L1219 0L1041 469L344 469L167 0L61 0L631 1493Z",
                SVGFont.getGlyphAsPath(a));
        // A contour that starts off the curve ("o"'s inner one), and one with no on-curve point ("ρ"'s bowl).
        Glyph o = font.getGlyph(82), rho = font.getGlyph(708);
        assertArrayEquals(new int[]{'o'}, o.getUnicode());
        // Q segments are quadratic curves. This checks that a contour starting off the curve still
        // begins with an on-curve M.
        assertTrue(SVGFont.getGlyphAsPath(o).startsWith("M358 929Q258 793 258 561Q258 323 357 187Q456 50 628 50"
                + "Q799 50 898 187Q998 325 998 561Q998 790 898 928Q799 1066 628 1066Q457 1066 358 929Z"));
        assertArrayEquals(new int[]{0x3c1}, rho.getUnicode());
        assertTrue(SVGFont.getGlyphAsPath(rho).endsWith("ZM948 185Q1044 320 1044 557Q1044 795 948 930Q852 1066 684 1066"
                + "Q516 1066 420 931Q324 795 324 558Q324 320 420 185Q516 50 684 50Q852 50 948 185Z"));

        String[] names = font.getNameTable().getRecords();
        assertEquals(26, names.length);
        assertEquals("1", names[2]);
        assertEquals("DejaVu Sans Light", names[3]);
        assertEquals("DejaVu Sans ExtraLight", names[9]);
        // Reading the name table straight from the path must give the same records as the loaded
        // font.
        assertArrayEquals(names, Font.getNameTable(path));
    }
}
