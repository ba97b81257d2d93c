package com.calrefen.fontmaker.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.batik.svggen.font.Font;
import org.apache.batik.svggen.font.Glyph;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The page web/J2J.html: a font generated from the template holds the drawn glyph, the names, and the rest as they were. */
@RunWith(RobolectricTestRunner.class)
public class FontPageTest {
    /** The page's Android object. */
    public static class Host {
        boolean loaded;
        String font;

        @JavascriptInterface public void onWindowLoaded() { loaded = true; }
        @JavascriptInterface public void saveFont2(String base64) { font = base64; }
        @JavascriptInterface public void log(String message) { }
    }

    @Test
    public void generatesDrawnGlyphAndNamesKeepingTheRest() throws Exception {
        File template = new File(RuntimeEnvironment.getApplication().getCacheDir(), "n1024.ttf");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("web/fonts/n1024.ttf")) {
            Files.copy(in, template.toPath());
        }
        Font base = Font.create(template.getPath());
        int a = base.getCmapTable().getCmapFormat((short) 3, (short) 1).mapCharCode('A');
        int b = base.getCmapTable().getCmapFormat((short) 3, (short) 1).mapCharCode('B');

        Host host = new Host();
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(host, "Android");
        webView.loadUrl("file:///android_asset/web/J2J.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.loaded);

        String[] reply = new String[1];
        webView.evaluateJavascript("parseFnt('" + Base64.encodeToString(Files.readAllBytes(template.toPath()), Base64.NO_WRAP) + "')", v -> reply[0] = v);
        StringBuilder gsa = new StringBuilder();
        for (int i = 0; i < base.getNumGlyphs(); i++) {
            gsa.append(i == 0 ? "" : ",").append(i != a ? "{\"i\":" + i + "}" : "{\"i\":" + a + ",\"n\":\"A\",\"w\":1200,\"b\":100,"
                    + "\"x0\":100,\"x1\":1100,\"y0\":0,\"y1\":1000,\"p\":\"M100,0L1100,0Q1100,500,1100,1000L100,1000z\",\"u\":\"[65]\"}");
        }
        webView.evaluateJavascript("saveFontChangesAndGenerate('{\"gsa\":[" + gsa + "],\"author\":\"Ann Lee\",\"contact\":\"http://ann.example\","
                + "\"fntName\":\"Pen Test\",\"postScriptName\":\"Pen-Test\"}')", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"%7B%22type%22%3A1%7D\"", reply[0]);
        assertNotNull(host.font);

        File out = new File(template.getParent(), "out.ttf");
        Files.write(out.toPath(), Base64.decode(host.font, Base64.DEFAULT));
        Font font = Font.create(out.getPath());
        assertEquals("Pen Test", font.getNameTable().getRecord((short) 1));
        assertEquals("Pen-Test", font.getNameTable().getRecord((short) 6));
        assertEquals("Ann Lee", font.getNameTable().getRecord((short) 9));
        assertEquals("http://ann.example", font.getNameTable().getRecord((short) 12));
        assertEquals(a, font.getCmapTable().getCmapFormat((short) 3, (short) 1).mapCharCode('A'));
        Glyph drawn = font.getGlyph(a);
        assertEquals(1200, drawn.getAdvanceWidth());
        int[][] square = {{100, 0, 1}, {1100, 0, 1}, {1100, 500, 0}, {1100, 1000, 1}, {100, 1000, 1}};
        assertEquals(square.length + 2, drawn.getPointCount());  // and the two phantom points
        for (int i = 0; i < square.length; i++) {
            assertEquals(square[i][0], drawn.getPoint(i).x);
            assertEquals(square[i][1], drawn.getPoint(i).y);
            assertEquals(square[i][2] == 1, drawn.getPoint(i).onCurve);
        }
        assertEquals(b, font.getCmapTable().getCmapFormat((short) 3, (short) 1).mapCharCode('B'));
        Glyph kept = font.getGlyph(b), was = base.getGlyph(b);
        assertEquals(was.getAdvanceWidth(), kept.getAdvanceWidth());
        assertEquals(was.getPointCount(), kept.getPointCount());
        for (int i = 0; i < was.getPointCount(); i++) {
            assertEquals(was.getPoint(i).x, kept.getPoint(i).x);
            assertEquals(was.getPoint(i).y, kept.getPoint(i).y);
        }
    }
}
