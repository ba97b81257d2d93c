package org.apache.batik.svggen.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
        File f = File.createTempFile("asset", ".ttf");
        f.deleteOnExit();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f.getPath();
    }

    @Test
    public void templateGivesGlyphsWithCodePointsWidthsOutlinesAndNames() throws Exception {
        String path = assetFile("web/fonts/n1024.ttf");
        Font font = Font.createFnt(path);

        assertEquals(2032, font.getNumGlyphs());
        assertEquals(1986, font.getCodes().length);
        assertEquals(0, font.getGlyph(0).getUnicode().length);
        Glyph a = font.getGlyph(36);
        assertArrayEquals(new int[]{'A'}, a.getUnicode());
        assertEquals(1401, a.getAdvanceWidth());
        assertEquals(61, a.getLeftSideBearing());
        assertEquals("M695 1392L375 552L1010 552L695 1392Z"
                + "M631 1493L762 1493L1333 0L1219 0L1041 469L344 469L167 0L61 0L631 1493Z",
                SVGFont.getGlyphAsPath(a));

        String[] names = font.getNameTable().getRecords();
        assertEquals(26, names.length);
        assertEquals("1", names[2]);
        assertEquals("DejaVu Sans Light", names[3]);
        assertEquals("DejaVu Sans ExtraLight", names[9]);
        assertArrayEquals(names, Font.getNameTable(path));
    }
}
