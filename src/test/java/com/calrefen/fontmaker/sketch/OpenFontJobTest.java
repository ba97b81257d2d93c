package com.calrefen.fontmaker.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrefen.fontmaker.ui.MainFragment;

import org.apache.batik.svggen.font.Font;
import org.apache.batik.svggen.font.Glyph;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** Job 2: a .ttf chosen on the main screen opens through OpenFontTask; the page parses it and the editor holds its glyphs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenFontJobTest {

    @Test
    public void chosenFontOpensInAReadyEditorWithItsGlyphs() throws Exception {
        MainActivity app = AppDriver.start();
        // A copy of a machine font (the sample fonts are DejaVu's) among the user's fonts.
        File font = new File(app.fontsDir, "Serif Copy.ttf");
        Files.copy(new File(app.sketchesDir, "../ExampleFonts/DejaVuSerifCondensed-Bold.ttf").toPath(), font.toPath());

        MainFragment main = (MainFragment) app.getFragmentManager().findFragmentByTag("MainFragment");
        main.onPairSelected(font.getParent(), font.getName());   // the file chooser's OK
        AppDriver.settleUntil(() -> app.getFragmentManager().findFragmentByTag("NEW") != null);   // its wizard, once opened

        FontEditorJS editor = app.fontEditor;
        assertTrue(editor.isReady());
        assertFalse(editor.isNewFont());
        assertEquals(font.getPath(), app.fontPath);
        assertEquals("Serif Copy", editor.getOutFontName());
        assertTrue(editor.getAllGlyphNumber() >= Font.create(font.getPath()).getMaxpTable().getNumGlyphs());
        Glyph a = editor.getGlyph(AppDriver.indexOf(editor, 'A'));
        assertTrue(a.getPointCount() > 4);
        assertTrue(a.getAdvanceWidth() > 0);
    }
}
