/*
 * Edits a font held in fnt, working with a JavaScript page in a WebView and with a binary sketch
 * file. setParameters and calculateFontScale turn the font's head-table box into pixel values: a
 * scale, a baseline and an origin. The render methods use these to map glyph SVG outlines onto the
 * screen, and _setScaledSVGPath_ reverses the mapping to store drawn pen paths in font units.
 * Saving writes the "V01" signature, then a header JSON block, an "IMG" preview, a deflated Gson
 * body and the deflated font bytes, each with a length prefix; readFontSketch reads them back in
 * that order. Font parsing and generation go to JavaScript through jsFunctionCall, whose replies
 * reach jsResponseHandler. jsPendingFlag and jsInit carry that exchange's state between threads.
 */
package com.calrefen.fontmaker.sketch;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.support.constraint.UiUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.calrefen.fontmaker.filechooser.utils.FileUtils;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.batik.svggen.font.Font;
import org.apache.batik.svggen.font.Glyph;
import org.apache.batik.svggen.font.Point;
import org.apache.batik.svggen.font.SVGFont;
import org.apache.batik.svggen.font.table.CmapFormat;
import org.apache.batik.svggen.font.table.HeadTable;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class FontEditorJS extends FontGenerator
{
    /**
     * Built once when the class loads, from the external storage directory; only getDebugPath
     * reads it.
     */
    protected static String debugPath = Environment.getExternalStorageDirectory() + "/nts/debug";
    private Character.UnicodeBlock currentBlock;
    /**
     * Set only by a type-1 JavaScript reply; isReady needs it together with a non-null fnt.
     */
    volatile transient boolean jsInit = false;
    /**
     * Raised by jsFunctionCall before the UI thread runs. It is cleared after a reply is parsed,
     * or when the bridge is absent. A reply that fails to parse leaves it set.
     */
    volatile transient boolean jsPendingFlag = false;
    /**
     * Holds the "svg" value of the last type-2 reply, or "NO SVG" when the reply has no such key.
     */
    String svgPath = "";
    /**
     * Filled by generateFont2 with the code points of every glyph it sends in full, and cleared at
     * the start of each generation.
     */
    public transient Vector<Integer> fontChanges = new Vector<>();
    private boolean newFontFlag = false;
    /**
     * Gson skips transient fields, so these are not part of the sketch body. The language, author
     * and contact values travel in the header instead, and readFontSketch copies them back.
     * fontWorkPath is the cache copy written by moveToTempFile.
     */
    transient String fontWorkPath;
    transient String languageName = "";
    transient String authorName = "";
    transient String contactInfo = "";
    /**
     * Written to the header as FontCheckSum (0 while unsaved changes are flagged) and restored
     * from it by readFontSketch.
     */
    long checkSum = 0;
    /**
     * Canvas size last passed to setParameters. Both values are reported as the FntMetrics width
     * and height, and the larger one is the reference scale in getGlyphSketchInBox.
     */
    float iwidth_s, iheight_s;
    /**
     * Set by setPreviewBitmapSize and passed to ctx.renderPreview when a sketch is saved, so it
     * must be set before saving.
     */
    transient int previewHeight;
    transient int previewWidth;

    /**
     * Static, so every editor shares it; readSketchHeader and copySketch add each sketch name
     * once.
     */
    static transient ArrayList<String> nameList = new ArrayList<>();


    /**
     * Receives every evaluateJavascript result started by jsFunctionCall, on the UI thread.
     */
    public transient ValueCallback<String> jsResponseHandler = new ValueCallback<String>()
    {
        @Override
        public void onReceiveValue(String s)
        {
            try {
                // evaluateJavascript returns a JSON-encoded value, so a string result arrives
                // inside quotes; the reply is URL-decoded and its first and last characters are
                // cut off before parsing as a JSON object.
                JSONObject object = new JSONObject(URLDecoder.decode(s).substring(1, URLDecoder.decode(s).length() - 1));
                switch (object.getInt("type"))
                {
                    case 1:
                    {
                        jsInit = true;
                        // The event names "jsType" and carries no values; subscribers must re-read
                        // jsInit or svgPath themselves. Its source is the callback object, not the
                        // editor.
                        EventBus.getDefault().post(new PropertyChangeEvent(this, "jsType", null, null));
                        break;
                    }
                    case 2:
                    {
                        svgPath = object.optString("svg", "NO SVG");
                        EventBus.getDefault().post(new PropertyChangeEvent(this, "jsType", null, null));
                        break;
                    }
                }
                // Replies of any type other than 1 or 2 only clear the pending flag.
                jsPendingFlag = false;
            } catch (Exception ignored) {
            }

        }
    };

    /**
     * Raw bytes of the input font. readFont sets them, readFontSketch restores them from the
     * sketch, and moveToTempFile drops them once they are on disk.
     */
    private transient byte[] inFontContent;

    /**
     * changeFlag records unsaved edits. changeCounter counts each setChanged(true) call and is
     * reset only after a sketch is written.
     */
    private transient boolean changeFlag = false;
    private transient int changeCounter = 0;

    /**
     * Both public constructors chain here, and Gson also calls this no-argument constructor in
     * readFontSketch. That is why Point.pc is zeroed and the field initializers (fontChanges,
     * jsResponseHandler, the empty strings) run for a loaded sketch too.
     */
    private FontEditorJS() {
        Point.pc = 0;
    }

    /**
     * Opens a font file with Font.create. ctx and jsb stay unset, so the JavaScript and saving
     * methods cannot be used on such an instance.
     */
    public FontEditorJS(String fontPath)    {
        this();
        fontPath = pathCheck(fontPath);
        fnt = Font.create(fontPath);
        inFontPath = fontPath;
    }

    /**
     * Used for JavaScript-backed editing; fnt stays unset until prepare is called.
     */
    public FontEditorJS(MainActivity ctx, JsBridge b)    {
        this();
        this.ctx = ctx;
        jsb = b;
    }


    /**
     * Loads the font with Font.createFnt, after removing the new-font prefix the same way the path
     * constructor does.
     */
    void prepare(String fontPath) {
        fontPath = pathCheck(fontPath);
        fnt = Font.createFnt(fontPath);
        inFontPath = fontPath;
    }

    // a "??01N" prefix marks a newly created font
    private String pathCheck(String path) {
        // For example "??01N/sdcard/a.ttf" becomes "/sdcard/a.ttf" and marks the editor as a new
        // font; a path without the prefix is returned unchanged.
        if (path.startsWith("??01N")) {
            path = path.substring(5);
            newFontFlag = true;
        }
        return path;
    }

    public boolean isNewFont()   {
        return newFontFlag;
    }


    /**
     * Sets the shared glyph geometry read by the display methods, readGlyphSketchN and
     * _setScaledSVGPath_, so it must run before them. Example with a margin of 20, a 1040x1040
     * canvas, xMin -100, xMax 1900, yMax 1500, ascent 1600 and descent -400: the usable area is
     * 1000x1000, ff_width is 2000, ff_height is max(2000, 2000) = 2000, scale 0.5, baseline 20 +
     * 1000*1600/2000 = 820, origin 20 + 1000*100/2000 = 70.
     */
    public void setParameters(float m_width, float m_height)    {
        HeadTable ht = fnt.getHeadTable();

        float e_width = m_width - 2*glyphMargin;
        float e_height = m_height - 2*glyphMargin;

        // Takes the larger of the outline height and the ascent-to-descent span, so neither
        // outlines nor line metrics fall outside the canvas.
        float ff_height = (float)Math.max(ht.getYMax() - ht.getYMin(), fnt.getAscent() - fnt.getDescent());
        float ff_width =  (float)(ht.getXMax() - ht.getXMin());

        iwidth_s = m_width;
        iheight_s = m_height;

        c_width = (int)m_width; c_height = (int)m_height;

        // The smaller of the two ratios keeps the whole font box inside both canvas dimensions.
        glyphScale = Math.min(e_width / ff_width, e_height / ff_height);
        upem = ht.getUnitsPerEm();
        glyphSize = upem * glyphScale;
        glyphBaseline =  glyphMargin + e_height * (float)Math.max(ht.getYMax(), fnt.getAscent()) / ff_height;
        // Shifting by |xMin| keeps glyph parts that extend left of x=0 on the canvas.
        glyphOrigin = glyphMargin + (float)(e_width * Math.abs(ht.getXMin()) / ff_width);
    }

    /**
     * Uses the same formulas as setParameters but keeps the results local, so the editor's own
     * scale, baseline and origin are not changed; only upem is rewritten, with the same head-table
     * value. A null renderBox reports the current editor values. Ascent and descent are pixel
     * rows: baseline minus the metric times the scale, because screen y grows downward.
     */
    public void fillFontParameters(Hashtable<Object, Object> p, RectF renderBox)    {
        HeadTable ht = fnt.getHeadTable();

        float gm_scale = glyphScale;
        float gm_baseline = glyphBaseline;
        float gm_origin = glyphOrigin;

        if (renderBox != null)  {
            float bWidth = renderBox.width();
            float bHeight = renderBox.height();

            float e_width = bWidth - 2*glyphMargin;
            float e_height = bHeight - 2*glyphMargin;

            float ff_height = (float)Math.max(ht.getYMax() - ht.getYMin(), fnt.getAscent() - fnt.getDescent());
            float ff_width =  (float)(ht.getXMax() - ht.getXMin());
            gm_scale = Math.min(e_width / ff_width, e_height / ff_height);
            upem = ht.getUnitsPerEm();
            gm_baseline = glyphMargin + e_height * (float)Math.max(ht.getYMax(), fnt.getAscent()) / ff_height;
            gm_origin = glyphMargin + (float)(e_width * Math.abs(ht.getXMin()) / ff_width);
        }

        p.put("origin", gm_origin);
        p.put("base", gm_baseline);
        p.put("ascent", gm_baseline - fnt.getAscent()*gm_scale);
        p.put("descent", gm_baseline - fnt.getDescent()*gm_scale);
        p.put("unitsPerEm", upem * gm_scale);
        p.put("scale", gm_scale);
    }

    /**
     * Unlike fillFontParameters, the height here runs from the highest top to the lowest bottom of
     * head box and metrics. The baseline and origin are placed by ratio, not by absolute offset.
     * When rbw is positive, the font box is stretched to the reference box's aspect. Example: rbw
     * 100, rbh 200, a 2000x2000 box: r1 = 0.05, r2 = 0.1, r1 < r2, so ff_height becomes 200/0.05 =
     * 4000 and the height then limits the scale.
     */
    public FntMetrics getFontParameters4(RectF renderBox, float rbw, float rbh)    {
        HeadTable ht = fnt.getHeadTable();
        FntMetrics metrics = new FntMetrics();

        float gm_scale = glyphScale;
        float gm_size = glyphSize;

        float gm_baseline = glyphBaseline;
        float gm_origin = glyphOrigin;

        if (renderBox != null)  {
            float bWidth = renderBox.width();
            float bHeight = renderBox.height();

            float ff_height = (float)Math.max(ht.getYMax(), fnt.getAscent()) -
                    Math.min(ht.getYMin(), fnt.getDescent());

            float ff_width =  (float)(ht.getXMax() - ht.getXMin());

            if (rbw > 0) {
                float r1 = rbw/ff_width;
                float r2 = rbh/ff_height;
                if (r1 < r2)  {
                    ff_height = rbh/r1;
                }
                else    {
                    ff_width = rbw/r2;
                }

            }

            float e_width = bWidth - 2*glyphMargin;
            float e_height = bHeight - 2*glyphMargin;

            gm_scale = Math.min(e_width / ff_width, e_height / ff_height);
            upem = ht.getUnitsPerEm();
            gm_size = upem * gm_scale;

            // sub_y is the top extent over the bottom extent; the +1 keeps the division finite
            // when the bottom is 0. With top 1600 and bottom -400, sub_y is 1600/401 ≈ 3.99, so
            // the baseline lands about 0.8 of the way down the usable height. sub_x places the
            // origin the same way.
            float sub_y = Math.abs(Math.max(ht.getYMax(), fnt.getAscent())) / (Math.abs(Math.min(ht.getYMin(), fnt.getDescent())) + 1.0F);
            float sub_x = Math.abs(ht.getXMax()) / (Math.abs(ht.getXMin()) + 1.0F);

            gm_baseline = glyphMargin + sub_y * e_height / (sub_y + 1.0F);
            gm_origin = glyphMargin + sub_x * e_width / (sub_x + 1.0F);
        }

        metrics.origin = gm_origin;
        metrics.base = gm_baseline;
        metrics.ascent = gm_baseline - fnt.getAscent()*gm_scale;
        metrics.descent = gm_baseline - fnt.getDescent()*gm_scale;
        metrics.unitsPerEm = upem * gm_scale;
        metrics.scale = gm_scale;
        metrics.size = gm_size;

        // Always the last setParameters canvas size, whatever renderBox was given.
        metrics.width = iwidth_s;
        metrics.height = iheight_s;

        return metrics;
    }


    /**
     * Returns the font outline even for glyphs that have a pen sketch. A missing glyph, or an
     * exception from getGlyph, gives a new empty Path.
     */
    public Path getDisplayGlyphSVGPath(int width, int height, int index)  {
        Path p = new Path();
        Glyph gD;
        try {
            if ((gD = fnt.getGlyph(index, true)) == null)
                return p;
        }
        catch (Exception e) {
            return p;
        }
        float fWidth = gD.getAdvanceWidth();
        p = getGlyphPath(gD, glyphOrigin, glyphBaseline, glyphSize);
        return p;
    }

    /**
     * Returns the outline only for glyphs without a pen SVG; glyphs with a sketch, missing glyphs
     * and exceptions give a new empty Path.
     */
    public Path getDisplayGlyphPenPath(int width, int height, int index)  {
        Path p = new Path();
        Glyph gD;
        try {
            if ((gD = fnt.getGlyph(index, true)) == null)
                return p;
            if (gD.getPenPathSvg() != null)
                return p;
        }
        catch (Exception e) {
            return p;
        }
        float fWidth = gD.getAdvanceWidth();
        p = getGlyphPath(gD, glyphOrigin, glyphBaseline, glyphSize);
        return p;
    }

    /**
     * Same choice as getDisplayGlyphPenPath, but every empty result is the emptyPath field itself,
     * so callers all receive that one instance.
     */
    public Path getDisplayGlyphPath(int width, int height, int index)  {
        Glyph gD;
        try {
            if ((gD = fnt.getGlyph(index, true)) == null)
                return emptyPath;
            if (gD.getPenPathSvg() != null)
                return emptyPath;
        }
        catch (Exception e)  {
            return emptyPath;
        }
        float fWidth = gD.getAdvanceWidth();
        return getGlyphPath(gD, glyphOrigin, glyphBaseline, glyphSize);
    }


    /**
     * SVGFont turns the glyph outline into SVG path data, which the string overload then places.
     */
    public Path getGlyphPath(Glyph gD, float xOffset, float yOffset, float size)  {
        return getGlyphPath(SVGFont.getGlyphAsPath(gD), xOffset, yOffset, size);
    }

    /**
     * Maps font units to pixels: x and y are scaled by size/upem, y is negated because font y
     * points up and screen y points down, and then the path is moved to the offset. Example: upem
     * 2048 and size 1024 give 0.5, so font point (100, 700) becomes (xOffset + 50, yOffset - 350).
     */
    public Path getGlyphPath(String path, float xOffset, float yOffset, float size)  {
        float fSize = 1.0F / upem * size;
        Path p = UiUtils.createPathFromPathData(path);
        Matrix m = new Matrix();
        m.setScale(fSize, -fSize);
        m.postTranslate(xOffset, yOffset);
        p.transform(m);
        return p;
    }


    /**
     * Centres the glyph's advance width in the box. Example: box left 10, width 200, advance 1000,
     * scale 0.1 gives a scaled width of 100, so xOffset = (200 - 100)/2 + 10 = 60. The baseline
     * comes from the metrics plus box.top. Returns null when there is no glyph; lookup exceptions
     * are logged.
     */
    public Path renderGlyphPathInBox(int index, RectF box, FntMetrics fntMetrics) {
        Glyph gD;
        try {
            gD = fnt.getGlyph(index, true);
        } catch (Exception e) {
            Log.i("SMAIN", "Exception : "+e.getMessage());
            gD = null;
        }
        if (gD != null) {
            float fWidth = gD.getAdvanceWidth();
            fWidth = fWidth*fntMetrics.getScale();
            float xOffset = (box.width() - fWidth)/2 + box.left;
            float yOffset = fntMetrics.getBase() + box.top;
            float rbWidth = box.width();

            return getGlyphPath(gD, xOffset, yOffset, fntMetrics.getSize());
        }
        else {
            return null;
        }
    }

    /**
     * Same placement, but it uses fontScale, fontBaseline and fontSize, so calculateFontScale must
     * run first.
     */
    public Path renderGlyphPathInBox(int index, RectF box) {
        Glyph gD;
        try {
            gD = fnt.getGlyph(index, true);
        } catch (Exception e) {
            Log.i("SMAIN", "Exception : "+e.getMessage());
            gD = null;
        }
        if (gD != null) {
            float fWidth = gD.getAdvanceWidth();
            fWidth = fWidth*fontScale;
            float xOffset = (box.width() - fWidth)/2 + box.left;
            float yOffset = fontBaseline + box.top;
            float rbWidth = box.width();

            return getGlyphPath(gD, xOffset, yOffset, fontSize);
        }
        else {
            return null;
        }
    }


    /**
     * Any exception, including the one from a null glyph, gives false.
     */
    public boolean isGlyphComposite(int index)  {
        Glyph gD;
        try {
            gD = fnt.getGlyph(index, true);
            return gD.isComposite();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the pen path at the metrics' scale without caching it on the glyph, copies it so the
     * result can be moved, centres it horizontally by its own bounds and moves it down by box.top
     * only.
     */
    public Path getGlyphSketchInBox(int index, FntMetrics fntMetrics, RectF renderBox)  {
        PathHolder gHolder = readGlyphSketchN(index, fntMetrics, false);
        Path p = null;

        if (gHolder != null) {
            if (null != (p = gHolder.path)) {
                p = new Path(p);
                RectF rectF = new RectF();
                p.computeBounds(rectF, true);
                float xOffset = (renderBox.left - rectF.left) + (renderBox.width() - rectF.width())/2;
                float yOffset = 0;
                p.offset(xOffset, renderBox.top + yOffset);
                return p;
            } else {
                return null;
            }
        }
        else
            return null;
    }

    /**
     * Reads the sketch through readGlyphSketch, which may cache a pen path on the glyph. It scales
     * both axes by the box width over the larger canvas dimension: a 1000x800 canvas and a
     * 100-pixel box give 0.1. The path is copied before it is moved.
     */
    public Path getGlyphSketchInBox(int index, RectF renderBox)  {
        PathHolder gHolder = readGlyphSketch(index);
        Path p = null;

        if (gHolder != null) {
            if ((p = gHolder.path) == null)
                return null;

            Matrix sm = new Matrix();
            float scale = Math.max(iwidth_s, iheight_s);
            sm.setScale(renderBox.width()/scale, renderBox.width()/scale);
            p = new Path(p);
            p.transform(sm);

            RectF rectF = new RectF();
            p.computeBounds(rectF, true);
            float xOffset = (renderBox.left - rectF.left) + (renderBox.width() - rectF.width())/2;
            float yOffset = 0;
            p.offset(xOffset, renderBox.top + yOffset);

            return p;
        }
        else
            return null;
    }


    /**
     * Passing -1 for the reference box skips the aspect adjustment.
     */
    public void calculateFontScale(float renderBoxWidth, float renderBoxHeight)    {
        calculateFontScale(renderBoxWidth, renderBoxHeight, -1, -1);
    }

    /**
     * Sets fontScale, fontSize and fontBaseline for renderGlyphPathInBox(index, box). With a
     * positive rbw, the font box takes the reference box's aspect. For example rbw 100, rbh 200
     * and a 2000x2000 box give r1 0.05 < r2 0.1, so the height used becomes 200/0.05 = 4000. In
     * the other branch rbh/r2 equals ff_height and only the width is stretched.
     */
    public void calculateFontScale(float renderBoxWidth, float renderBoxHeight, float rbw, float rbh)    {
        HeadTable ht = fnt.getHeadTable();

        float ff_height = (float)Math.max(ht.getYMax(), fnt.getAscent()) -
                Math.min(ht.getYMin(), fnt.getDescent());
        float ff_width =  (float)(ht.getXMax() - ht.getXMin());
        fontScale = Math.min(renderBoxWidth / ff_width, renderBoxHeight / ff_height);

        if (rbw > 0) {
            float r1 = rbw/(float)(ht.getXMax() - ht.getXMin());
            float r2 = rbh/ff_height;
            if (r1 < r2)  {
                fontScale = Math.min(renderBoxWidth / ff_width, renderBoxHeight / (rbh/r1));
            }
            else    {
                fontScale = Math.min(renderBoxWidth / (rbw/r2), renderBoxHeight / (rbh/r2));
            }
        }

        fontSize = ht.getUnitsPerEm()*fontScale;
        // No margin is applied: the top extent's share of the font height times the box height.
        // For example 1600/2000 * 100 = 80.
        fontBaseline = (float)Math.max(ht.getYMax(), fnt.getAscent()) / ff_height * renderBoxHeight;
    }



    /**
     * params is not read. Any exception is logged and reported as false.
     */
    public boolean saveFontSketch(String outputFilePath, int params)  {
        try {
            saveFontSketch_V01(outputFilePath);
        } catch (Exception e) {
            Log.i("SMAIN", "SAVING FONT SKETCH exception");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds the four blocks that writeSketchToFile stores: header JSON, preview image, deflated
     * body and deflated font bytes.
     */
    void saveFontSketch_V01(String outputFile) throws IOException {
        Hashtable<String, Object> sketchDataMap = new Hashtable<>();

        CmapFormatAdapter adapter = new CmapFormatAdapter();
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(CmapFormat.class, adapter);
        Gson gson = builder.create();

        sketchDataMap.put("Header", _saveSketchHeader_(gson).getBytes());
        sketchDataMap.put("Image", ctx.renderPreview(previewWidth, previewHeight));

        // the sketch body and the font content are stored deflated
        String body = _saveSketchBody_(gson);
        Deflater deflater = new Deflater();
        deflater.setInput(body.getBytes());
        deflater.finish();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Drains the deflater through the reused 8192-byte buffer until all compressed output is
        // written.
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        deflater.end();
        byte[] sketchBytes = outputStream.toByteArray();
        outputStream.close();
        sketchDataMap.put("Sketch", sketchBytes);

        // Once moveToTempFile has released the in-memory bytes, the font is read back from the
        // cache copy.
        byte[] fontContent = (null == inFontContent || inFontContent.length == 0)
                ? FileUtils.readFileBytes(fontWorkPath) : inFontContent;

        deflater = new Deflater();
        deflater.setInput(fontContent);
        deflater.finish();
        outputStream = new ByteArrayOutputStream();
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        deflater.end();

        sketchDataMap.put("FNT", outputStream.toByteArray());
        // The change counter resets only when the file was written successfully; a failed write
        // makes saveFontSketch report failure.
        if (writeSketchToFile(outputFile, sketchDataMap))
            resetChangeCounter();
        else
            throw new IOException("Sketch not written: " + outputFile);
    }

    /**
     * OutPath and FontCheckSum are written only when outFontName is set, and the checksum is 0
     * while changes are flagged. On reading, Gson gives the numbers back as Number values, which
     * readFontSketch casts.
     */
    private String _saveSketchHeader_(Gson gson)  {
        if (gson == null)   {
            gson = new GsonBuilder().create();
        }

        Hashtable<String, Object> header = new Hashtable<>();

        header.put("Name", (outFontName != null)? outFontName : "Untitled");
        header.put("InPath", inFontPath);
        if (outFontName != null) {
            header.put("OutPath", outFontName);
            header.put("FontCheckSum", (isChanged())? 0 : checkSum);
        }
        header.put("bitmap", "1000");
        header.put("lang", (languageName !=null)? languageName : "");
        header.put("author", (authorName != null)? authorName : "");
        header.put("Contact", (contactInfo != null)? contactInfo : "");
        header.put("servTag0", "");
        header.put("servTag1", "");
        header.put("CList", getEditedCharacters());

        return gson.toJson(header);
    }

    /**
     * The font is compacted only for the time needed to serialize it and then decompacted, so it
     * can be edited again. A null gson gets the same CmapFormat adapter that saveFontSketch_V01
     * registers.
     */
    private String _saveSketchBody_(Gson gson)  {
        if (gson == null) {
            CmapFormatAdapter adapter = new CmapFormatAdapter();
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(CmapFormat.class, adapter);
            gson = builder.create();
        }
        fnt.compact();
        // Serializes every non-transient field of this editor and of its superclass, including
        // fnt.
        String json = gson.toJson(this);
        fnt.decompact();
        return json;
    }



    /**
     * Rebuilds an editor from a sketch file. Any failure, including a missing or truncated block,
     * is logged and gives null. ctx and b must be passed in because they are not stored in the
     * file.
     */
    public static FontGenerator readFontSketch(String fontSketchPath, MainActivity ctx, JsBridge b)  {
        FontEditorJS fontEditorJS = null;
        String sketch;
        try {
            Hashtable<String, Object> fontTable = readSketchToTable(fontSketchPath);
            if (fontTable != null) {
                sketch = new String((byte[]) fontTable.get("Header"));
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                Hashtable<String, Object> headerData = gson.fromJson(sketch, Hashtable.class);

                Inflater inflater = new Inflater();
                inflater.setInput((byte[]) fontTable.get("Sketch"));
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Zero output while the inflater needs input or a dictionary means the stream is
                // cut short; without this check finished() would never turn true and the loop
                // would spin forever.
                while (!inflater.finished()) {
                    int count = inflater.inflate(buffer);
                    if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                        throw new DataFormatException("Incomplete sketch data");
                    outputStream.write(buffer, 0, count);
                }
                inflater.end();

                sketch = new String(outputStream.toByteArray());

                outputStream.close();

                CmapFormatAdapter adapter = new CmapFormatAdapter();
                builder = new GsonBuilder();
                builder.registerTypeAdapter(CmapFormat.class, adapter);
                gson = builder.create();

                // Gson uses the private constructor here, so the transient defaults are set.
                // decompact undoes the compaction done before saving. The header's language is
                // passed to checkAndCorrectVersion.
                fontEditorJS = gson.fromJson(sketch, FontEditorJS.class);
                fontEditorJS.fnt.decompact();
                fontEditorJS.fnt.checkAndCorrectVersion((String)headerData.get("lang"));

                inflater = new Inflater();
                outputStream = new ByteArrayOutputStream();
                inflater.setInput((byte[]) fontTable.get("FNT"));
                while (!inflater.finished()) {
                    int count = inflater.inflate(buffer);
                    if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                        throw new DataFormatException("Incomplete font data");
                    outputStream.write(buffer, 0, count);
                }
                inflater.end();

                fontEditorJS.inFontContent = outputStream.toByteArray();
                outputStream.close();
                // The transient values come back from the header; "Name" becomes outFontName. A
                // loaded sketch is never treated as a new font.
                fontEditorJS.newFontFlag = false;
                fontEditorJS.languageName = (String) headerData.get("lang");
                fontEditorJS.authorName = (String) headerData.get("author");
                fontEditorJS.contactInfo = (String) headerData.get("Contact");
                fontEditorJS.inFontPath = (String) headerData.get("InPath");
                fontEditorJS.outFontName = (String) headerData.get("Name");
                Number number;
                // The key is missing when the sketch was saved without an output name, and
                // checkSum then keeps its deserialized value.
                if (null != (number = ((Number) headerData.get("FontCheckSum"))))  {
                    fontEditorJS.checkSum = number.longValue();
                }

                fontEditorJS.ctx = ctx;
                fontEditorJS.jsb = b;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("SMAIN", "Sketch reading exception");
            fontEditorJS = null;
        }

        return fontEditorJS;
    }


    // sketch file: "V01", then length-prefixed header, optional "IMG" image block, sketch and font blocks
    private static Hashtable<String, Object> readSketchToTable(final String filePath)  {
        // Reads the layout that writeSketchToFile writes. Any read error, including a short file,
        // gives null; a file whose first three bytes differ from "V01" gives an empty table.
        byte[] fileBytes;
        Hashtable<String, Object> dataHashtable;
        byte[] dataBytes;

        try {
            fileBytes = FileUtils.readFileBytes(filePath);
            dataHashtable = new Hashtable<>();

            ByteBuffer buffer = ByteBuffer.wrap(fileBytes);
            byte[] idv = new byte[]{buffer.get(), buffer.get(), buffer.get()};
            if (new String(idv).equals("V01")) {
                dataBytes = readSketchBlock(buffer);
                dataHashtable.put("Header", dataBytes);
                idv = new byte[]{buffer.get(), buffer.get(), buffer.get()};
                if (new String(idv).equals("IMG"))  {
                    dataBytes = readSketchBlock(buffer);
                    dataHashtable.put("Image", dataBytes);
                }
                else {
                    // A file without an image block has the sketch block's length prefix where the
                    // marker would be, so the three bytes are stepped back over.
                    buffer.position(buffer.position() - 3);
                }
                dataBytes = readSketchBlock(buffer);
                dataHashtable.put("Sketch", dataBytes);
                dataBytes = readSketchBlock(buffer);
                dataHashtable.put("FNT", dataBytes);
            }
        } catch (Exception e) {
            dataHashtable = null;
        }
        return dataHashtable;
    }

    /**
     * The 4-byte length is big-endian, the ByteBuffer default. A negative length or one past the
     * remaining bytes throws before anything is allocated, and readSketchToTable turns that into
     * null.
     */
    private static byte[] readSketchBlock(ByteBuffer buffer) {
        int length = buffer.getInt();
        if (length < 0 || length > buffer.remaining())
            throw new BufferUnderflowException();
        byte[] dataBytes = new byte[length];
        buffer.get(dataBytes);
        return dataBytes;
    }

    /**
     * Writes "V01", then each block as a 4-byte big-endian length and its bytes. Example: a
     * 120-byte header is written as 00 00 00 78 followed by the 120 bytes. The "IMG" marker is
     * always written, so a missing Image entry, or any missing block, ends in an exception and
     * false.
     */
    private static boolean writeSketchToFile(String outputFilePath, Hashtable<String, Object> dataHashtable)   {
        boolean resultCode;
        try {
            FileOutputStream outputStream = new FileOutputStream(outputFilePath);
            outputStream.write("V01".getBytes());

            byte[] dataBytes = (byte[])dataHashtable.get("Header");

            int length = dataBytes.length;
            ByteBuffer buffer = ByteBuffer.allocate(4 + dataBytes.length);
            buffer.putInt(length);
            buffer.put(dataBytes);
            outputStream.write(buffer.array());

            outputStream.write("IMG".getBytes());
            dataBytes = (byte[])dataHashtable.get("Image");
            length = dataBytes.length;
            buffer = ByteBuffer.allocate(4 + dataBytes.length);
            buffer.putInt(length);
            buffer.put(dataBytes);
            outputStream.write(buffer.array());

            dataBytes = (byte[])dataHashtable.get("Sketch");
            length = dataBytes.length;
            buffer = ByteBuffer.allocate(4 + dataBytes.length);
            buffer.putInt(length);
            buffer.put(dataBytes);
            outputStream.write(buffer.array());

            dataBytes = (byte[])dataHashtable.get("FNT");
            length = dataBytes.length;
            buffer = ByteBuffer.allocate(4 + dataBytes.length);
            buffer.putInt(length);
            buffer.put(dataBytes);
            outputStream.write(buffer.array());

            outputStream.flush();
            outputStream.close();

            resultCode = true;
        } catch (Exception e) {
            resultCode = false;
        }

        return resultCode;
    }

    /**
     * Returns the header fields plus the preview bytes under "IMG", and records the sketch name. A
     * missing or unreadable file gives null.
     */
    public static Hashtable<String, Object> readSketchHeader(String filePath)   {
        Hashtable<String, Object> sketchTable = readSketchToTable(filePath);
        Hashtable<String, Object> headerData;

        String header;
        try {
            header = new String((byte[]) sketchTable.get("Header"));
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            headerData = gson.fromJson(header, Hashtable.class);
            headerData.put("IMG", (byte[]) sketchTable.get("Image"));
            String name = (String)headerData.get("Name");
            if (!nameList.contains(name))
                nameList.add(name);
        } catch (Exception e) {
            headerData = null;
        }
        return headerData;
    }


    /**
     * Rewrites only the header block of a sketch into destPath, with params merged in.
     */
    public static boolean copySketch(String sketchPath, String destPath, Hashtable<String, Object> params)   {
        Hashtable<String, Object> sketchTable = readSketchToTable(sketchPath);
        String header = new String((byte[]) sketchTable.get("Header"));
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        Hashtable<String, Object> headerData = gson.fromJson(header, Hashtable.class);
        // Entries in params replace header fields of the same name. Other blocks are copied
        // unchanged. There is no exception handling, so an unreadable source throws to the caller;
        // a copy that cannot be written gives false.
        headerData.putAll(params);
        // The final name, possibly replaced from params, is recorded once in the shared name list.
        String name = (String)headerData.get("Name");
        if (!nameList.contains(name))
            nameList.add(name);
        gson = new GsonBuilder().create();
        sketchTable.put("Header", gson.toJson(headerData).getBytes());

        return writeSketchToFile(destPath, sketchTable);
    }

    public void setPreviewBitmapSize(int width, int height)   {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Out-of-range ids and missing glyphs are ignored. An empty path clears the sketch: a glyph
     * whose getGid is -1 is deleted, and any other drops its pen data and calls restore. A
     * non-empty path is kept as the pen path and converted to font-unit SVG.
     */
    public void saveGlyphSketch(int gid, PathHolder pathHolder) {
        if (gid < 0 || gid >= fnt.getGlyphNumber())   {
            return;
        }

        Glyph g = fnt.getGlyph(gid, true);

        if (g == null)
            return;

        if (pathHolder.path == null || pathHolder.path.isEmpty())   {
            if (g.getGid() == -1) {
                deleteGlyph(gid);
            }
            else {
                g.setPenPath(null);
                g.setPenPathSvg(null);
                g.restore();
            }
            return;
        }
        g.setPenPath(pathHolder.path);
        _setScaledSVGPath_(g);
    }

    /**
     * Same as saveGlyphSketch, but the pen path is dropped after conversion and only the SVG
     * stays. readGlyphSketchN then rebuilds the path from the SVG when asked.
     */
    public void saveGlyphSketch_New(int gid, PathHolder pathHolder) {
        if (gid < 0 || gid >= fnt.getGlyphNumber())   {
            return;
        }

        Glyph g = fnt.getGlyph(gid, true);

        if (g == null)
            return;

        if (pathHolder.path == null || pathHolder.path.isEmpty())   {
            if (g.getGid() == -1) {
                deleteGlyph(gid);
            }
            else {
                g.setPenPath(null);
                g.setPenPathSvg(null);
                g.restore();
            }
            return;
        }
        g.setPenPath(pathHolder.path);
        _setScaledSVGPath_(g);
        g.setPenPath(null);
    }



    /**
     * Returns null only when the glyph is missing. A holder with a null path means the glyph has
     * neither a pen path nor a pen SVG. Without a pen path, the SVG is placed with the metrics, or
     * with the editor geometry when metrics is null. With penPathRestoration the result is cached
     * on the glyph.
     */
    public PathHolder readGlyphSketchN(int gid, FntMetrics fntMetrics, boolean penPathRestoration)  {
        PathHolder pathHolder = null;
        Glyph g = fnt.getGlyph(gid, true);
        String s;
        float origin = glyphOrigin;
        float base = glyphBaseline;
        float psize = glyphSize;

        if (g != null)  {
            s = g.getPenPathSvg();
            Path tPath;
            pathHolder = new PathHolder();
            if ((tPath = g.getPenPath()) == null) {
                if (s != null)  {
                    if (fntMetrics != null) {
                        origin = fntMetrics.origin;
                        base = fntMetrics.base;
                        psize = fntMetrics.size;
                    }
                    tPath = getGlyphPath(s, origin, base, psize);
                    if (penPathRestoration)
                        g.setPenPath(tPath);
                    pathHolder.path = tPath;
                }
            }
            else    {
                // With metrics, the path is rebuilt from the stored SVG at that scale. Without
                // metrics, the stored pen path object itself is returned, so callers copy it
                // before changing it.
                if (fntMetrics != null)  {
                    pathHolder.path =getGlyphPath(s, fntMetrics.origin, fntMetrics.base, fntMetrics.size);
                }
                else {
                    pathHolder.path = tPath;
                }
            }
        }
        return pathHolder;
    }



    /**
     * Uses the editor geometry and caches the rebuilt pen path on the glyph.
     */
    public PathHolder readGlyphSketch(final int gid) {
        return readGlyphSketchN(gid, null, true);
    }


    /**
     * The caller's path is cleared first, so a glyph without a sketch leaves it empty; otherwise
     * the sketch is copied into it with set.
     */
    public Path getPenPath(int glyphID, Path returnPath)   {
        PathHolder pathHolder = readGlyphSketchN(glyphID, null, true);

        returnPath.rewind();

        if (pathHolder != null) {
            if (pathHolder.path != null) {
                returnPath.set(pathHolder.path);
            }
        }

        return returnPath;
    }


    /**
     * Writes the glyph's compacted JSON to "glyph_<gid>" in ctx.sessionDir. A missing glyph writes
     * nothing and still gives true; only a write error gives false.
     */
    public boolean _saveGlyph_(int gid)  {
        Glyph glyph = getGlyph(gid);

        if (glyph != null) {
            Gson gson = new GsonBuilder().create();
            glyph.compact();
            String glyphJson = gson.toJson(glyph);
            glyph.decompact();
            try {
                FileOutputStream outputStream = new FileOutputStream(ctx.sessionDir + "/glyph_" + gid);
                outputStream.write(glyphJson.getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * Writes the header JSON to "hd" in the session directory. Write errors are printed, and the
     * result is true either way.
     */
    public boolean _saveHeader_()   {
        String json = _saveSketchHeader_(null);
        try {
            FileOutputStream outputStream = new FileOutputStream(ctx.sessionDir + "/hd");
            outputStream.write(json.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Writes the uncompressed body JSON to "sb" in the session directory. Errors are printed and
     * true is returned.
     */
    public boolean _saveSketchFB_()  {
        String json = _saveSketchBody_(null);
        try {
            FileOutputStream outputStream = new FileOutputStream(ctx.sessionDir + "/sb");
            outputStream.write(json.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }



    /**
     * Only the header is written here.
     */
    public void _saveSketch_()  {
        _saveHeader_();
    }

    // converts the pen path to font units and keeps the shorter of the smoothed and the simplified SVG form
    private void _setScaledSVGPath_(final Glyph g) {
        // Undoes the getGlyphPath mapping: it moves by (-origin, -baseline), then scales by
        // upem/glyphSize with y negated. Example: glyphSize 500 and upem 1000 give a scale of 2,
        // so screen point (origin + 50, baseline - 100) becomes font point (100, 200).
        Path p;
        Matrix m;
        p = g.getPenPath();
        RectF rF = new RectF();
        float pW = rF.width();
        float xOffset = glyphOrigin;
        float scale = upem/glyphSize;

        long time = System.currentTimeMillis();

        RecordingPath rP = new RecordingPath('\0');
        m = new Matrix();
        m.setTranslate(-xOffset, -glyphBaseline);
        m.postScale(scale, -scale);
        Path cPath = new Path();
        g.getPenPath().transform(m, cPath);
        String tLimitStr, simLimitStr = "";
        // The smoothed candidate is made from the path already in font units.
        RecordingPath.smoothContours(cPath, rP);
        tLimitStr = rP.toSvgString();
        rP.rewind();

        // The simplified candidate works on the screen-space pen path with a 2.5-pixel tolerance
        // and is scaled to font units only when written out.
        RecordingPath.simplifyInto(p, rP, 2.5f);
        simLimitStr = rP.toScaledSvgString(-xOffset, -glyphBaseline, scale, -scale);

        // The shorter SVG string is kept. When the simplified one wins, the pen path is replaced
        // by the simplified screen path, and its bounds are converted the same way: screen top
        // baseline-300 becomes 600 with a scale of 2, so T is the larger value.
        if (simLimitStr.length() > tLimitStr.length())  {
            simLimitStr = tLimitStr;
            cPath.computeBounds(rF, true);
        }
        else {
            p.reset();
            p.set(rP);
            rP.computeBounds(rF, true);
            rF.offset(-xOffset, -glyphBaseline);
            rF.left *= scale;
            rF.right *= scale;
            rF.top *= -scale;
            rF.bottom *= -scale;
        }

        cPath.reset();
        rP.reset();
        g.setPenPathSvg(simLimitStr);

        // The rounded bounds are stored as the L, R, T and B properties that generateFont2 sends.
        Rect rect = new Rect();
        rF.round(rect);

        int adWidth;
        g.addProperty("L", rect.left);
        g.addProperty("R", rect.right);
        g.addProperty("T", rect.top);
        g.addProperty("B", rect.bottom);

        // The left bearing is the left bound, truncated to a short. The advance is left + width +
        // |left|: left 50 and width 400 give 500, left -30 and width 400 give 400.
        g.setLeftSideBearing((short) rF.left);
        adWidth = rect.left + rect.width() + Math.abs(rect.left);
        g.setAdvancedWidth(adWidth);
        g.setChanged(true);
    }

    /**
     * Alternative conversion. A RecordingPath is simplified in place, and its bounds are scaled to
     * font units without negating y. Any other path is smoothed after the flip; there rect.bottom
     * is the upper edge in font units and is stored as T.
     */
    private void _setScaledSVGPath_z(final Glyph g) {
        Path tPath;
        Matrix m;
        tPath = g.getPenPath();
        RectF oRectF = new RectF();
        tPath.computeBounds(oRectF, true);

        float pW = oRectF.width();
        float xOffset = glyphOrigin;
        float scale = upem/glyphSize;

        String tLimitStr;
        if (tPath instanceof RecordingPath) {
            RecordingPath.simplifyContours((RecordingPath)tPath, 5F, 1.0f);
            tPath.computeBounds(oRectF, true);
            tLimitStr = ((RecordingPath)tPath).toScaledSvgString(-xOffset, -glyphBaseline, scale, -scale);
            g.addProperty("L", Math.round((oRectF.left - xOffset)*scale));
            g.addProperty("R", Math.round((oRectF.right - xOffset)*scale));
            g.addProperty("T", Math.round((oRectF.top - glyphBaseline)*scale));
            g.addProperty("B", Math.round((oRectF.bottom - glyphBaseline)*scale));

            g.setLeftSideBearing((short) Math.round((oRectF.left - xOffset)*scale));
            int adWidth = Math.round((oRectF.left - xOffset)*scale + oRectF.width()*scale +
                    Math.abs((oRectF.left - xOffset)*scale));
            g.setAdvancedWidth(adWidth);
        }
        else {
            m = new Matrix();
            m.setTranslate(-xOffset, -glyphBaseline);
            m.postScale(scale, -scale);
            Path cPath = new Path();
            g.getPenPath().transform(m, cPath);
            RecordingPath rP = new RecordingPath('\0');
            RecordingPath.smoothContours(cPath, rP);
            tLimitStr = rP.toSvgString();
            new RectF(oRectF);
            RectF recRectF = new RectF();
            rP.computeBounds(recRectF, true);
            Rect rect = new Rect();
            recRectF.round(rect);
            g.addProperty("L", rect.left);
            g.addProperty("R", rect.right);
            g.addProperty("T", rect.bottom);
            g.addProperty("B", rect.top);

            g.setLeftSideBearing((short) recRectF.left);
            int adWidth = rect.left + rect.width() + Math.abs(rect.left);
            g.setAdvancedWidth(adWidth);
        }
        g.setPenPathSvg(tLimitStr);
        g.setChanged(true);
    }


    /**
     * Sends every non-null glyph to JavaScript. Unchanged glyphs carry only their id "i". Changed
     * glyphs, and those whose gid is -1, also carry name, advance, bearing, bounds, SVG, "pg" and
     * code points. A null outFontName throws inside the try, which is logged, and nothing is sent.
     */
    public void generateFont2(String path) {
        Glyph[] _glyphs_ = fnt.getGlyphArrayNoNulls();
        GsonBuilder gB = new GsonBuilder();
        fontChanges.clear();
        gB.registerTypeAdapter(Glyph.class, new JsonSerializer<Glyph>() {
            @Override
            public JsonElement serialize(Glyph src, Type typeOfSrc, JsonSerializationContext context) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("i", src.getGid());

                if (src.getGid() == -1 || src.isChanged()) {
                    jsonObject.addProperty("n", src.getName());
                    jsonObject.addProperty("w", src.getAdvanceWidth());
                    jsonObject.addProperty("b", src.getLeftSideBearing());
                    if (src.getProperty("L") != null) {
                        // Parsing the string form accepts both integer and decimal property
                        // values; "12" and "12.0" both give 12.
                        jsonObject.addProperty("x0", (int) Double.parseDouble("" + src.getProperty("L")));
                        jsonObject.addProperty("x1", (int) Double.parseDouble("" + src.getProperty("R")));
                        int bottom = (int) Double.parseDouble(src.getProperty("B") + "");
                        int top = (int) Double.parseDouble(src.getProperty("T") + "");

                        // The smaller value becomes y0, so the order in which T and B were stored
                        // does not matter.
                        if (bottom < top) {
                            jsonObject.addProperty("y0", bottom);
                            jsonObject.addProperty("y1", top);
                        } else {
                            jsonObject.addProperty("y0", top);
                            jsonObject.addProperty("y1", bottom);
                        }

                        jsonObject.addProperty("p", src.getPenPathSvg());
                    }
                    Object pgProps = src.getProperty("pg");
                    if (pgProps != null)  {
                        jsonObject.addProperty("pg", (int)Double.parseDouble(String.valueOf(pgProps)));
                    }
                    // Code points are sent as Arrays.toString text with quotes removed, for
                    // example "[65, 97]"; each is also added to fontChanges.
                    jsonObject.addProperty("u", Arrays.toString(src.getUnicode()).replace("\"","").trim());
                    for (int i=0; i<src.getUnicode().length; ++i)
                        fontChanges.add(src.getUnicode()[i]);
                }
                return jsonObject;
            }
        });
        Gson gsonX = gB.create();

        String genFont = "";
        try {
            FontDataBridge dataBridge = new FontDataBridge();
            dataBridge.author = authorName;
            dataBridge.contact = contactInfo;
            dataBridge.fntName = outFontName;
            // Spaces become hyphens, so "My Font" gives "My-Font".
            dataBridge.postScriptName = outFontName.replace(' ', '-');
            dataBridge.gsa = _glyphs_;
            genFont = gsonX.toJson(dataBridge);
        } catch (Exception e) {
            Log.i("SMAIN", "Gen font 2 : " + e.getMessage());
            return;
        }

        System.gc();
        JsBridge bridge = jsb;
        // The JavaScript result of the save is not used.
        ValueCallback<String> callback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        };
        // The output path is set on the bridge before the runnable is posted to the UI thread.
        bridge.outputPath = path;
        ((Activity) bridge.context).runOnUiThread(new SaveChangesRunnable(bridge, genFont, callback));
    }


    /**
     * A null path falls back to inFontPath. The bytes are kept in inFontContent and sent to
     * JavaScript, and the parse result arrives later through jsResponseHandler.
     */
    public boolean readFont(String pathName) {
        if (pathName == null)
            pathName = inFontPath;
        // keep the font content in memory for later processing
        inFontContent = FileUtils.readFileBytes(pathName);
        // A file that cannot be read gives no content (readFileBytes returns an empty array).
        if (inFontContent == null || inFontContent.length == 0)
            return false;
        readFont(inFontContent);
        return true;
    }

    private void readFont(byte[] fontContent)  {
        // NO_WRAP keeps the Base64 text on one line, and the Base64 alphabet has no quote
        // characters, so it fits inside the single-quoted JavaScript string.
        String base64Content = Base64.encodeToString(fontContent, Base64.NO_WRAP);
        jsFunctionCall("parseFnt('"+base64Content+"')");
    }

    /**
     * Sends the stored bytes to JavaScript again.
     */
    public void prepareFont()  {
        readFont(this.inFontContent);
    }


    /**
     * The flag is raised at once on the calling thread, so isPending is true before the UI thread
     * runs. If the bridge is absent or its window is not loaded, the command is dropped and the
     * flag cleared.
     */
    public void jsFunctionCall(final String jsCmd)  {
        jsPendingFlag = true;
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jsb == null || !jsb.windowLoaded)   {
                    jsPendingFlag = false;
                    return;
                }
                jsPendingFlag = true;
                ctx.webView.evaluateJavascript(jsCmd, jsResponseHandler);
            }
        });
    }

    /**
     * True only after a font object exists and JavaScript has sent its type-1 reply.
     */
    public boolean isReady()   {
        return  (fnt != null && jsInit);
    }


    /**
     * The cache file is named after inFontPath's hash code, so the same input path always maps to
     * the same file. The bytes are dropped only after a successful save, and saveFontSketch_V01
     * then reads them from fontWorkPath.
     */
    public void moveToTempFile()   {
        if (inFontContent != null && inFontContent.length != 0)   {
            fontWorkPath = ctx.cacheDir +"/"+ inFontPath.hashCode();
            boolean result = FileUtils.saveFile(fontWorkPath, inFontContent);
            if (result)
                inFontContent = null;
        }
    }

    public void recover(String edgePath)   {
        fnt.recoverFrom(edgePath);
    }


    public boolean isChanged()  {
        return  changeFlag;
    }

    /**
     * Each true call adds one to the counter, repeats included. A false call clears the flag but
     * keeps the count, and only a written sketch resets the count.
     */
    public void setChanged(boolean flag)    {
        changeFlag = flag;
        if (changeFlag) {
            changeCounter++;
        }
    }


    void resetChangeCounter()    {
        changeCounter = 0;
    }

    public int getChangeCounter()   {
        return changeCounter;
    }



    public int getGlyphNumber()   {
        return fnt.getGlyphNumber();
    }

    public int getAllGlyphNumber()   {
        return fnt.getNumGlyphs();
    }

    public boolean deleteGlyph(int gid)   {
        return fnt.deleteGlyph(gid, true);
    }

    /**
     * The boolean argument is not read; the result is true when addGlyph returns a glyph.
     */
    public boolean insertGlyph(int gid, boolean b)   {
        Glyph glyph = fnt.addGlyph(gid);
        return ((glyph != null)? true : false);
    }


    /**
     * The block is only passed on when it differs from the font's current one.
     */
    public final void setCurrentBlock(Character.UnicodeBlock cblock) {
        if (fnt.getCurrentBlock() != cblock) {
            fnt.setCurrentBlock(cblock);
        }
    }

    public final void setCodePointBlock(int[] cplist) {
        fnt.setCodePointBlock(cplist);
    }

    /**
     * Walks the text by code point so surrogate pairs count once. For "A" followed by U+1F600
     * (three chars), the list is [0x41, 0x1F600], with offsets 0 and then 1.
     */
    public void setCurrentBlockTo(String text)   {
        int len = text.codePointCount(0, text.length());
        int[] cpList = new int[len];
        for(int i=0, offset=0; i<len; ++i) {
            cpList[i] = text.codePointAt(offset);
            offset += Character.charCount(cpList[i]);
        }
        setCodePointBlock(cpList);
    }


    /**
     * The code point list comes from LanguageSamples for the given language key.
     */
    public void setCurrentBlock(String lang) {
        int[] cpls = LanguageSamples.getLanguageCodePoints(lang);
        setCodePointBlock(cpls);
    }


    public int getCodePoint(int index) {
        return fnt.getCodePoint(index);
    }

    public Glyph getGlyph(int gid)  {
        return fnt.getGlyph(gid, true);
    }

    public Glyph getFontGlyph(int gid)  {
        return fnt.getGlyph(gid);
    }


    public String getEditedCharacters()   {
        return fnt.getEditedGlyphs();
    }

    public String getName(int codePoint)    {
        return fnt.getName(codePoint);
    }

    /**
     * EventBus subscriber; it reads the property name and does nothing else.
     */
    @Subscribe
    public void onChange(PropertyChangeEvent event)  {
        String type = event.getPropertyName();
    }

    public String getOutFontName()    {
        return outFontName;
    }

    /**
     * Marks a change only when the name really differs. The current outFontName must not be null,
     * because equals is called on it.
     */
    public void setOutFontName(String outFontName)   {
        if (!this.outFontName.equals(outFontName))  {
            setChanged(true);
        }
        this.outFontName = outFontName;
    }

    public boolean isPending()   {
        return jsPendingFlag;
    }


    public String getLanguageName()  {
        return languageName;
    }

    /**
     * Unlike the author and contact setters, this does not mark a change.
     */
    public void setLanguageName(String languageName)  {
        this.languageName = languageName;
    }

    public String[] getNameTableContent()    {
        return  (fnt != null)? fnt.getNameTable().getRecords() : null;
    }


    public String getAuthorName()   {
        return authorName;
    }

    /**
     * The current authorName must not be null; a change is marked only when the value differs.
     */
    public void setAuthorName(String authorName)    {
        if (!this.authorName.equals(authorName))  {
            setChanged(true);
        }
        this.authorName = authorName;
    }

    public String getContactInfo()  {
        return contactInfo;
    }

    /**
     * The current contactInfo must not be null; a change is marked only when the value differs.
     */
    public void setContactInfo(String contactInfo)  {
        if (!this.contactInfo.equals(contactInfo))  {
            setChanged(true);
        }
        this.contactInfo = contactInfo;
    }

    /**
     * Returns the shared static list itself, not a copy.
     */
    public static ArrayList<String> getNameList()  {
        return nameList;
    }

    String getWFontPath() {
        return fontWorkPath;
    }

    public static String getDebugPath() {
        return debugPath;
    }


    /**
     * JSON payload for generateFont2; its field names become the keys JavaScript receives, and gsa
     * is written with the custom Glyph serializer.
     */
    static final class FontDataBridge    {
        Glyph[] gsa;
        String author;
        String contact;
        String fntName;
        String postScriptName;
    }

    /**
     * Pixel-space metrics filled by getFontParameters4; readGlyphSketchN reads its fields
     * directly.
     */
    public final static class FntMetrics {
        float origin;
        float base;
        float ascent;
        float descent;
        float unitsPerEm;
        float scale;
        float size;
        float width, height;

        public final float getOrigin() {
            return origin;
        }

        public final float getBase() {
            return base;
        }

        public final float getAscent() {
            return ascent;
        }

        public final float getDescent() {
            return descent;
        }

        public final float getUnitsPerEm() {
            return unitsPerEm;
        }

        public final float getScale() {
            return scale;
        }

        public final float getSize() {
            return size;
        }

        public final float getWidth() {
            return width;
        }

        public final float getHeight() {
            return height;
        }
    }

    /**
     * Raises the size from 100 in steps of 5 until the default paint's line height (bottom - top)
     * reaches rH, so the result is never below 100. A target of zero or less returns 100 at once.
     */
    public static float getTextSize4Rect(float rH)    {
        float value = 100;
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        Paint paint = new Paint();
        do {
            paint.setTextSize(value);
            paint.getFontMetrics(fontMetrics);
            if ((fontMetrics.bottom - fontMetrics.top) >= rH)  {
                return value;
            }
            value += 5;
        }while(true);
    }

    /**
     * Same search starting at 2 in steps of 1, giving a finer result for small heights.
     */
    public static float getTextSize4Height(float rH)    {
        float value = 2;
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        Paint paint = new Paint();
        do {
            paint.setTextSize(value);
            paint.getFontMetrics(fontMetrics);
            if ((fontMetrics.bottom - fontMetrics.top) >= rH)  {
                return value;
            }
            value += 1;
        }while(true);
    }

    public long getCheckSum()   {
        return checkSum;
    }
}
