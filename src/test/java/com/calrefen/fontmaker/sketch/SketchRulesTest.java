/*
 * Builds a real font through AppHarness.newFont and draws glyph A with the GlyphJobsTest helpers,
 * then checks two outputs. The first test saves the sketch and parses the .skf file with tag,
 * block and inflate. It also checks that a failed save or copy reports false, and how
 * uniqueSketchName numbers a taken name. The second test generates the font and parses the
 * JavaScript call handed to the web view, entry by entry against the font's glyph array.
 */
package com.calrefen.fontmaker.sketch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calrefen.fontmaker.ui.AppHarness;

import org.apache.batik.svggen.font.Glyph;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.zip.Inflater;

/** The sketch file's layout, a failed save, uniqueSketchName, and the JSON the page builds the font from. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchRulesTest extends AppHarness {

    @Test
    public void sketchFileHoldsHeaderPreviewBodyAndSourceFontAndNamesStayUnique() throws Exception {
        MainActivity app = activity;
        newFont("Layout Test", "Ann Lee", "");
        FontEditorJS editor = app.fontEditor;
        Glyph drawn = GlyphJobsTest.draw(editor, GlyphJobsTest.indexOf(editor, 'A'), GlyphJobsTest.A);

        // A save that cannot write reports it: the change count and the editor's file stay as they were.
        assertFalse(editor.saveFontSketch(new File(app.sketchesDir, "gone/Layout Test.skf").getPath(), 0));
        assertNotEquals(0, editor.getChangeCounter());
        // saveSketch writes sketchesDir/Layout Test.skf under the font's title, and afterwards the
        // change count is back to zero.
        app.saveSketch();
        assertEquals(0, editor.getChangeCounter());

        File sketch = new File(app.sketchesDir, "Layout Test.skf");
        // A copy that cannot be written reports it too.
        assertFalse(FontEditorJS.copySketch(sketch.getPath(), new File(app.sketchesDir, "gone/Copy.skf").getPath(), new Hashtable<>()));
        // The layout read here is the tag V01, the header block, the tag IMG, the PNG block, the
        // deflated body block and the deflated source-font block, with nothing after them. Each
        // block is a 4-byte big-endian length (ByteBuffer's default order) followed by that many
        // bytes.
        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(sketch.toPath()));
        assertEquals("V01", tag(in));
        JSONObject header = new JSONObject(new String(block(in)));
        assertEquals("Layout Test", header.getString("Name"));
        assertEquals("Layout Test", header.getString("OutPath"));
        // InPath names nfont.ttf in the external cache directory, and the last block must inflate
        // to that file byte for byte.
        assertEquals(app.getExternalCacheDir() + "/nfont.ttf", header.getString("InPath"));
        assertEquals(0, header.getLong("FontCheckSum"));   // changed since the last font
        assertEquals("English", header.getString("lang"));
        assertEquals("Ann Lee", header.getString("author"));
        assertEquals("", header.getString("Contact"));
        assertTrue(header.getString("CList").contains("A"));
        assertEquals("IMG", tag(in));
        byte[] png = block(in);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        String body = new String(inflate(block(in)));
        assertTrue(new JSONObject(body).has("fnt"));
        // The body JSON carries the drawn glyph's pen path as SVG text.
        assertTrue(body.contains(drawn.getPenPathSvg()));
        assertArrayEquals(Files.readAllBytes(new File(app.getExternalCacheDir(), "nfont.ttf").toPath()), inflate(block(in)));
        assertFalse(in.hasRemaining());

        // Taken: a saved sketch's name, and a name another sketch's header holds.
        assertEquals("Fresh Name", app.uniqueSketchName("Fresh Name"));
        // Layout Test.skf already exists, so the name gets " 1". Once "Layout Test 1" is also in
        // the static nameList, the next free suffix is 2.
        assertEquals("Layout Test 1", app.uniqueSketchName("Layout Test"));
        FontEditorJS.nameList.add("Layout Test 1");
        assertEquals("Layout Test 2", app.uniqueSketchName("Layout Test"));
        // nameList is static and outlives the test, so the added name is taken back out.
        FontEditorJS.nameList.remove("Layout Test 1");
    }

    @Test
    public void generateJsonSendsChangedGlyphsWholeAndOthersByIndex() throws Exception {
        MainActivity app = activity;
        newFont("Json Test", "Ann Lee", "");
        FontEditorJS editor = app.fontEditor;
        Glyph drawn = GlyphJobsTest.draw(editor, GlyphJobsTest.indexOf(editor, 'A'), GlyphJobsTest.A);
        editor.generateFont2(new File(app.fontsDir, "Json Test.ttf").getPath());

        // generateFont2 ends by evaluating saveFontChangesAndGenerate('…') in the web view. The
        // JSON argument lies between the opening quote and the two closing characters, the quote
        // and the parenthesis.
        String script = shadowOf(app.webView).getLastEvaluatedJavascript();
        assertTrue(script.startsWith("saveFontChangesAndGenerate('") && script.endsWith("')"));
        JSONObject json = new JSONObject(script.substring("saveFontChangesAndGenerate('".length(), script.length() - 2));
        assertEquals("Json Test", json.getString("fntName"));
        assertEquals("Json-Test", json.getString("postScriptName"));
        assertEquals("Ann Lee", json.getString("author"));
        JSONArray gsa = json.getJSONArray("gsa");
        Glyph[] glyphs = editor.fnt.getGlyphArrayNoNulls();
        assertEquals(glyphs.length, gsa.length());   // in the output font's glyph order
        int unchanged = 0;
        for (int i = 0; i < glyphs.length; i++) {
            JSONObject entry = gsa.getJSONObject(i);
            assertEquals(glyphs[i].getGid(), entry.getInt("i"));
            // The drawn glyph goes out whole: name, advance width, left side bearing, box, pen
            // path and Unicode list. The box must fall within 40 font units of 200..1200 by
            // 0..1400.
            if (glyphs[i] == drawn) {
                assertEquals(drawn.getName(), entry.getString("n"));
                assertEquals(drawn.getAdvanceWidth(), entry.getInt("w"));
                assertEquals(drawn.getLeftSideBearing(), entry.getInt("b"));
                assertEquals(200, entry.getInt("x0"), 40);
                assertEquals(1200, entry.getInt("x1"), 40);
                assertEquals(0, entry.getInt("y0"), 40);   // the lower bound, whichever of T and B holds it
                assertEquals(1400, entry.getInt("y1"), 40);
                assertEquals(drawn.getPenPathSvg(), entry.getString("p"));
                assertEquals("[65]", entry.getString("u"));
            } else if (glyphs[i].getGid() != -1 && !glyphs[i].isChanged()) {
                assertEquals(1, entry.length());   // its index alone: the page keeps the glyph
                unchanged++;
            }
        }
        // Over 1000 index-only entries shows that unchanged glyphs make up the bulk of the array.
        assertTrue(unchanged > 1000);
    }

    /**
     * Reads three bytes as a platform-charset string.
     */
    private static String tag(ByteBuffer in) {
        byte[] tag = new byte[3];
        in.get(tag);
        return new String(tag);
    }

    /**
     * Reads a 4-byte length, then that many bytes. A negative length throws
     * NegativeArraySizeException, and a length longer than what remains throws
     * BufferUnderflowException.
     */
    private static byte[] block(ByteBuffer in) {
        byte[] data = new byte[in.getInt()];
        in.get(data);
        return data;
    }

    /**
     * Gives the whole block to the Inflater at once, then drains it in 8 KB chunks until it
     * reports the zlib stream finished.
     */
    private static byte[] inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!inflater.finished()) out.write(buffer, 0, inflater.inflate(buffer));
        return out.toByteArray();
    }
}
