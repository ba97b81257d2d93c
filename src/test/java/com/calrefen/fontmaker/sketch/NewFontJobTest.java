package com.calrefen.fontmaker.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Job 1: the New form's OK opens the template through openFont; the page parses it and the editor is ready. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewFontJobTest {

    @After
    public void closeApp() {
        AppDriver.close();
    }

    @Test
    public void newFormOpensTheTemplateInAReadyEditor() {
        MainActivity app = AppDriver.start();
        FontEditorJS editor = AppDriver.newFont(app, "Pen Test", "Ann Lee", "ann.example");

        assertTrue(editor.isReady());
        assertTrue(editor.isNewFont());
        assertEquals(new File(app.getExternalCacheDir(), "nfont.ttf").getPath(), editor.inFontPath);
        assertEquals(new File(app.sketchesDir, "Pen Test.skf").getPath(), app.fontPath);   // the editor keeps it as a sketch at once
        assertEquals("Pen Test", editor.getOutFontName());
        assertEquals("Ann Lee", editor.getAuthorName());
        assertEquals("http://ann.example", editor.getContactInfo());
        assertEquals("English", editor.getLanguageName());
        assertTrue(AppDriver.indexOf(editor, 'A') >= 0);
        assertNotNull(app.getFragmentManager().findFragmentByTag("Editor"));
    }
}
