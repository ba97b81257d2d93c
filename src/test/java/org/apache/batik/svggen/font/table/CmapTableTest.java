/*
 * Builds a tiny font file in memory that holds only a cmap table, and reads it back through
 * TableDirectory and TableFactory. The test checks that two code points mapped to one glyph both
 * appear in that glyph's row from readWindowsAllCodesN, and in the flat list from readAllCodesN.
 */
package org.apache.batik.svggen.font.table;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CmapTableTest {

    @Test
    public void severalCodePointsOfOneGlyphAllLandInItsRow() throws Exception {
        // A font file holding only a cmap: Windows Unicode, format 4, 'A' and 'a' both to glyph 1.
        ByteBuffer b = ByteBuffer.allocate(80);
        b.putInt(0x00010000).putShort((short) 1).putShort((short) 16).putShort((short) 0).putShort((short) 0);
        b.putInt(Table.cmap).putInt(0).putInt(28).putInt(52);
        // Each delta is written as 1 minus its segment's start code, so adding the delta to that
        // code gives 1.
        short[] cmap = {0, 1, 3, 1, 0, 12,
                4, 40, 0, 6, 4, 1, 2,
                0x41, 0x61, -1, 0, 0x41, 0x61, -1,
                (short) (1 - 0x41), (short) (1 - 0x61), 1, 0, 0, 0};
        for (short s : cmap) {
            b.putShort(s);
        }
        File f = File.createTempFile("cmap", ".ttf");
        f.deleteOnExit();
        Files.write(f.toPath(), b.array());

        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            CmapTable ct = (CmapTable) TableFactory.create(new TableDirectory(raf).getEntryByTag(Table.cmap), raf);
            // The rows are indexed by glyph for the 3 glyphs asked for. Glyphs with no code get an
            // empty row, and glyph 1's row holds both codes in ascending order.
            assertArrayEquals(new int[][]{{}, {0x41, 0x61}, {}}, ct.readWindowsAllCodesN(3));
            assertArrayEquals(new int[]{0x41, 0x61}, ct.readAllCodesN());
        }
    }
}
