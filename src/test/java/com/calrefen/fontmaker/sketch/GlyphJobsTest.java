/*
 * Runs the sketch editor's glyph jobs through AppHarness's activity. A glyph drawn into
 * FontEditorJS is saved into a .skf sketch and loaded back, then generated into a TrueType font
 * that is read with Batik's font classes and Android's Typeface. draw turns font-unit points into
 * canvas pixels with the editor's glyphSize, upem, glyphOrigin and glyphBaseline, then saves the
 * path as the drawing view would. FontReady listens on the default EventBus for the fontReady
 * property change, which carries the written font's path.
 */
package com.calrefen.fontmaker.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import com.calrefen.fontmaker.ui.AppHarness;

import org.apache.batik.svggen.font.Font;
import org.apache.batik.svggen.font.Glyph;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 3 and 4: a drawn glyph is kept in the sketch file, and generated into the font with the glyphs left as they were. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlyphJobsTest extends AppHarness {
    /** An "A" without its bar, in font units. */
    static final int[][] A = {{200, 0}, {700, 1400}, {1200, 0}};

    /**
     * Keeps the new value of the last fontReady event as path and ignores other properties; the
     * test resets path to null before the run that must report nothing.
     */
    public static class FontReady {
        String path;

        @Subscribe
        public void onChange(PropertyChangeEvent event) {
            if (event.getPropertyName().equals("fontReady")) path = (String) event.getNewValue();
        }
    }

    @Test
    public void drawnGlyphIsSavedInTheSketchAndReadBack() throws Exception {
        MainActivity app = activity;
        newFont("Pen Test", "Ann Lee", "ann.org");
        FontEditorJS editor = app.fontEditor;
        int a = indexOf(editor, 'A');
        Glyph drawn = draw(editor, a, A);

        // Kept in font units within the fit's 2.5 px; the advance repeats the left bearing on the right.
        float tolerance = 2.5f * editor.upem / editor.glyphSize;
        assertTrue(drawn.isChanged());
        assertEquals(200, number(drawn.getProperty("L")), tolerance);
        assertEquals(1200, number(drawn.getProperty("R")), tolerance);
        // T and B are compared as max and min, so either may hold the top.
        assertEquals(1400, Math.max(number(drawn.getProperty("T")), number(drawn.getProperty("B"))), tolerance);
        assertEquals(0, Math.min(number(drawn.getProperty("T")), number(drawn.getProperty("B"))), tolerance);
        float left = number(drawn.getProperty("L")), right = number(drawn.getProperty("R"));
        // With L = 200 and R = 1200 this is 200 + 1000 + 200 = 1400: the outline's width plus the
        // left bearing on both sides, exactly.
        assertEquals(left + (right - left) + Math.abs(left), drawn.getAdvanceWidth(), 0);

        app.saveSketch();   // as leaving the editor does
        File sketch = new File(app.sketchesDir, "Pen Test.skf");
        assertEquals(sketch.getPath(), app.fontPath);
        // The sketch header's IMG entry holds a PNG preview, which must be 2000 px wide.
        byte[] png = (byte[]) FontEditorJS.readSketchHeader(sketch.getPath()).get("IMG");
        Bitmap preview = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(2000, preview.getWidth());

        FontEditorJS back = app.loadFontSketch(sketch.getPath());
        // Loading finishes asynchronously; the glyph is read only after isReady holds.
        until(back::isReady);
        Glyph read = back.getGlyph(indexOf(back, 'A'));
        assertEquals(drawn.getPenPathSvg(), read.getPenPathSvg());
        assertEquals(drawn.getAdvanceWidth(), read.getAdvanceWidth());
        assertEquals(drawn.getLeftSideBearing(), read.getLeftSideBearing());
        for (String bound : new String[]{"L", "R", "T", "B"}) {
            assertEquals(bound, number(drawn.getProperty(bound)), number(read.getProperty(bound)), 0);
        }
        assertEquals("Pen Test", back.getOutFontName());
        assertEquals("Ann Lee", back.getAuthorName());
        assertEquals("http://ann.org", back.getContactInfo());
        assertEquals("English", back.getLanguageName());
    }

    @Test
    public void generatedFontHoldsTheDrawnGlyphAndTheNames() throws Exception {
        MainActivity app = activity;
        newFont("Gen Test", "Ann Lee", "");
        FontEditorJS editor = app.fontEditor;
        // The quote and backslash must come out unchanged in the name table's record 9.
        editor.setAuthorName("Ann \"Q\" Lee\\");   // as the font's settings do; quote and backslash reach the page intact
        Glyph drawn = draw(editor, indexOf(editor, 'A'), A);
        FontReady ready = new FontReady();
        EventBus.getDefault().register(ready);

        app.generateFont(false);
        until(() -> !app.generating);
        File ttf = new File(app.fontsDir, "Gen Test.ttf");
        assertEquals(ttf.getPath(), ready.path);
        assertTrue(app.isFontUpToDate());

        Font font = Font.create(ttf.getPath());
        // TrueType name IDs 1, 6 and 9: the family name, the PostScript name with the space turned
        // into a hyphen, and the designer.
        assertEquals("Gen Test", font.getNameTable().getRecord((short) 1));
        assertEquals("Gen-Test", font.getNameTable().getRecord((short) 6));
        assertEquals("Ann \"Q\" Lee\\", font.getNameTable().getRecord((short) 9));
        // A's glyph is found through the Windows Unicode cmap, platform 3, encoding 1.
        Glyph outline = font.getGlyph(font.getCmapTable().getCmapFormat((short) 3, (short) 1).mapCharCode('A'));
        // points turns the pen path data into the expected TrueType points in order; x, y and the
        // on-curve flag must match one for one.
        List<int[]> expected = points(drawn.getPenPathSvg());
        assertEquals(expected.size() + 2, outline.getPointCount());   // and the two phantom points
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i)[0], outline.getPoint(i).x);
            assertEquals(expected.get(i)[1], outline.getPoint(i).y);
            assertEquals(expected.get(i)[2] == 1, outline.getPoint(i).onCurve);
        }
        assertEquals(drawn.getAdvanceWidth(), outline.getAdvanceWidth());
        // A glyph left as it was keeps the template's outline.
        Font template = Font.create(new File(app.getExternalCacheDir(), "nfont.ttf").getPath());
        Glyph kept = font.getGlyph(font.getCmapTable().getCmapFormat((short) 3, (short) 1).mapCharCode('B'));
        Glyph was = template.getGlyph(template.getCmapTable().getCmapFormat((short) 3, (short) 1).mapCharCode('B'));
        assertEquals(was.getAdvanceWidth(), kept.getAdvanceWidth());
        assertEquals(was.getPointCount(), kept.getPointCount());
        for (int i = 0; i < was.getPointCount(); i++) {
            assertEquals(was.getPoint(i).x, kept.getPoint(i).x);
            assertEquals(was.getPoint(i).y, kept.getPoint(i).y);
        }

        Typeface typeface = Typeface.createFromFile(ttf);
        assertNotEquals(Typeface.DEFAULT, typeface);
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        // At a text size equal to upem one pixel is one font unit, so measureText of A must equal
        // the advance within 1.
        paint.setTextSize(editor.upem);
        assertEquals(drawn.getAdvanceWidth(), paint.measureText("A"), 1);

        draw(editor, indexOf(editor, 'B'), A);
        // Drawing again after generation makes the font out of date.
        assertFalse(app.isFontUpToDate());

        // With the fonts folder gone the font cannot be written, and no font is reported ready.
        assertTrue(ttf.delete() && ttf.getParentFile().delete());
        ready.path = null;
        app.generateFont(false);
        until(() -> !app.generating);
        assertEquals(null, ready.path);
        assertFalse(app.isFontUpToDate());
    }

    /** The editor's index of the glyph for codePoint in the current language, or -1. */
    static int indexOf(FontEditorJS editor, int codePoint) {
        // The first index whose code point matches wins; none gives -1.
        for (int i = 0; i < editor.getGlyphNumber(); i++) {
            if (editor.getCodePoint(i) == codePoint) return i;
        }
        return -1;
    }

    /**
     * Draws a closed outline through the points (font units, y up) on the editor's canvas and saves
     * it into the model as the drawing view does; the editor marks the font changed.
     */
    static Glyph draw(FontEditorJS editor, int index, int[][] points) {
        // k is pixels per font unit, and y is flipped because font y grows up while canvas y grows
        // down: (700,1400) lands at glyphOrigin + 700k, glyphBaseline − 1400k.
        float k = editor.glyphSize / editor.upem;
        Path pen = new Path();
        for (int[] p : points) {
            float x = editor.glyphOrigin + p[0] * k, y = editor.glyphBaseline - p[1] * k;
            // The first point moves the pen and the rest draw lines; close joins the last point
            // back to the first.
            if (pen.isEmpty()) pen.moveTo(x, y); else pen.lineTo(x, y);
        }
        pen.close();
        PathHolder holder = new PathHolder();
        holder.path = pen;
        editor.saveGlyphSketch(index, holder);
        editor.setChanged(true);
        return editor.getGlyph(index);
    }

    private static float number(Object value) {
        // Properties may come back as numbers or as strings; going through String.valueOf reads
        // either.
        return Float.parseFloat(String.valueOf(value));
    }

    /** The TrueType points of path data "M..Q..L..z": x, y, 1 on the curve; a last point on the first is dropped. */
    private static List<int[]> points(String data) {
        List<int[]> points = new ArrayList<>();
        // Each M, L or Q command's coordinates are read in pairs, and only the last pair of a
        // command is on the curve, so a Q's control pair counts as off the curve.
        Matcher m = Pattern.compile("([MLQ])([-\\d,]+)").matcher(data);
        while (m.find()) {
            String[] v = m.group(2).split(",");
            for (int i = 0; i < v.length; i += 2) {
                boolean on = i == v.length - 2;
                points.add(new int[]{Integer.parseInt(v[i]), Integer.parseInt(v[i + 1]), on ? 1 : 0});
            }
        }
        int[] first = points.get(0), last = points.get(points.size() - 1);
        // A contour closed by repeating its start point would list that point twice; the copy at
        // the end is dropped.
        if (first[0] == last[0] && first[1] == last[1]) points.remove(points.size() - 1);
        return points;
    }
}
