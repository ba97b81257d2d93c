/*
 * Loads the Blocks.txt asset into LanguageSamples and checks that the last block's range is read.
 * It then opens a font from an asset file and checks that setting the current Unicode block
 * narrows its glyph lookup: Basic Latin gives 128 glyphs, 'A' maps to code point 65, and code
 * point 0 finds no glyph.
 */
package com.calrefen.fontmaker.sketch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;

import org.apache.batik.svggen.font.Font;
import org.apache.batik.svggen.font.FontTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageSamplesTest {

    @Test
    public void blocksAssetGivesTheBlocksFontGroupsGlyphsBy() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Blocks.txt")) {
            // The whole asset is decoded with the platform charset before loadBlocks parses it.
            LanguageSamples.loadBlocks(new String(in.readAllBytes()));
        }
        // The file's last block: ranges stay paired with names after the names Java doesn't know.
        Character.UnicodeBlock last = Character.UnicodeBlock.SUPPLEMENTARY_PRIVATE_USE_AREA_B;
        assertEquals(0x100000, LanguageSamples.getBlockStart(last));
        assertEquals(0x10FFFF, LanguageSamples.getBlockEnd(last));

        Font font = Font.create(FontTest.assetFile("web/fonts/n1024.ttf"));
        font.setCurrentBlock(Character.UnicodeBlock.BASIC_LATIN);
        assertEquals(128, font.getGlyphNumber());
        assertArrayEquals(new int[]{'A'}, font.getGlyph('A', true).getUnicode());
        assertNull(font.getGlyph(0, true));
    }
}
