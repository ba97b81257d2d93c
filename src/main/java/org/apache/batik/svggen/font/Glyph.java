/*
 * Holds one font glyph: its outline points, metrics, Unicode code points, SVG path strings, an
 * Android pen path and two property tables. Points come from a GlyphDescription, with two extra
 * points added at the origin and at the advance width. The first change to either metric on a
 * glyph whose gid is not -1 saves the prior width and bearing in the property table, and restore
 * later reads them back. compact folds the points into an int array and a flag byte array for
 * Gson, which skips transient fields, and decompact must run before points are read again.
 */
package org.apache.batik.svggen.font;

import android.graphics.Path;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.Hashtable;

import org.apache.batik.svggen.font.table.GlyfDescript;
import org.apache.batik.svggen.font.table.GlyphDescription;

public final class Glyph {
    int gid;
    @SerializedName(value="n")
    private String name;
    @SerializedName(value="aw")
    protected int advanceWidth;
    @SerializedName(value="lb")
    protected short leftSideBearing;
    private transient Point[] points;
    @SerializedName(value="p")
    private int[] packedCoords;
    @SerializedName(value="f")
    private byte[] packedFlags;
    @SerializedName(value="u")
    private int[] unicode;
    @SerializedName(value="s")
    private String svgPathStr = null;
    private transient Path penPath;
    @SerializedName(value="t")
    private String penPathSvg = null;
    /**
     * Serialized property table; the keys "oaw" and "olsb" hold the saved metrics, and "L", "R",
     * "T" and "B" are cleared by restore.
     */
    private Hashtable<String, Object> ptb = null;
    private transient Hashtable<String, Object> tptb = null;
    @SerializedName(value="e")
    private boolean editFlag = false;
    private transient boolean isComposite = false;

    /**
     * Gson-style blank glyph: no points, no code points and a default advance width of 1400.
     */
    private Glyph() {
        this.points = new Point[0];
        this.unicode = new int[0];
        this.advanceWidth = 1400;
    }

    public Glyph(GlyphDescription gd, short leftSideBearing, int advanceWidth, int[] unicode, String name) {
        this.leftSideBearing = leftSideBearing;
        this.advanceWidth = advanceWidth;
        if (gd != null) {
            this.describe(gd);
        }
        this.unicode = unicode;
        this.name = name;
    }

    public Glyph(GlyphDescription gd, short leftSideBearing, int advanceWidth) {
        this(gd, leftSideBearing, advanceWidth, new int[0]);
    }

    public Glyph(GlyphDescription gd, short leftSideBearing, int advanceWidth, int[] unicode) {
        this(gd, leftSideBearing, advanceWidth, unicode, null);
    }

    static Glyph createGlyph() {
        Glyph g = new Glyph();
        // A gid of -1 makes setAdvancedWidth and setLeftSideBearing skip recording the original
        // metrics.
        g.svgPathStr = " ";
        g.gid = -1;
        return g;
    }

    public final int getAdvanceWidth() {
        return this.advanceWidth;
    }

    public final void setAdvancedWidth(int width) {
        // Saves the originals only once, since "oaw" is set on the first call, so later edits
        // never overwrite the values restore returns to.
        if (this.gid != -1 && this.ptb.get("oaw") == null) {
            this.ptb.put("oaw", new Integer(this.advanceWidth));
            this.ptb.put("olsb", new Short(this.getLeftSideBearing()));
        }
        this.advanceWidth = width;
    }

    public final short getLeftSideBearing() {
        return this.leftSideBearing;
    }

    public final void setLeftSideBearing(short lsb) {
        if (this.gid != -1 && this.ptb.get("oaw") == null) {
            this.ptb.put("oaw", this.advanceWidth);
            this.ptb.put("olsb", this.getLeftSideBearing());
        }
        this.leftSideBearing = lsb;
    }

    public final Point getPoint(int idx) {
        return this.points[idx];
    }

    public final int getPointCount() {
        return this.points != null ? this.points.length : 0;
    }

    public final void reset() {
    }

    public final void restore() {
        if (this.ptb != null && this.ptb.get("oaw") != null) {
            // Going through a string and parseDouble accepts an Integer, a Short or the Double
            // that Gson produces when it reads numbers into an Object map.
            this.advanceWidth = (int)Double.parseDouble(this.ptb.get("oaw") + "");
            this.leftSideBearing = (short)((int)Double.parseDouble(this.ptb.get("olsb") + ""));
            this.ptb.remove("L");
            this.ptb.remove("R");
            this.ptb.remove("T");
            this.ptb.remove("B");
        }
    }

    /**
     * Each coordinate is shifted left 10, multiplied by factor, then shifted right 26, giving
     * x*factor>>16 overall. The metrics use value*factor>>6.
     */
    public final void scale(int factor) {
        for (int i = 0; i < this.points.length; ++i) {
            this.points[i].x = (this.points[i].x << 10) * factor >> 26;
            this.points[i].y = (this.points[i].y << 10) * factor >> 26;
        }
        this.leftSideBearing = (short)(this.leftSideBearing * factor >> 6);
        this.advanceWidth = this.advanceWidth * factor >> 6;
    }

    private void describe(GlyphDescription gd) {
        // Two extra slots hold the phantom points added after the outline.
        this.points = new Point[gd.getPointCount() + 2];
        int cn = 0;
        for (int i = 0; i < gd.getPointCount(); ++i) {
            // cn indexes the contour whose end point comes next. With end points {2,5}, i=2 closes
            // contour 0 and moves to contour 1, and i=5 closes that one.
            boolean endOfContour = gd.getEndPtOfContours(cn) == i;
            if (endOfContour) {
                ++cn;
            }
            this.points[i] = new Point(gd.getXCoordinate(i), gd.getYCoordinate(i), (gd.getFlags(i) & GlyfDescript.onCurve) != 0, endOfContour);
        }
        // Phantom points at (0,0) and at (advanceWidth,0) mark the horizontal extent. Both are
        // on-curve and each ends its own contour.
        this.points[gd.getPointCount()] = new Point(0, 0, true, true);
        this.points[gd.getPointCount() + 1] = new Point(this.advanceWidth, 0, true, true);
        this.isComposite = gd.isComposite();
    }

    public final void setSVGPath(String path) {
        this.svgPathStr = path;
    }

    public final String getSVGPath() {
        return this.svgPathStr;
    }

    public final boolean isComposite() {
        return this.isComposite;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int[] getUnicode() {
        return this.unicode;
    }

    public final void setUnicode(int[] unicode) {
        this.unicode = unicode;
    }

    /**
     * Ignores a code point already present and otherwise prepends it, so [65] plus 97 becomes
     * [97,65].
     */
    public final void addUnicode(int newu) {
        int[] codes = this.unicode;
        int count = codes.length;
        int index = 0;
        while (index < count) {
            int u = codes[index];
            if (u == newu) return;
            ++index;
        }
        codes = new int[this.unicode.length + 1];
        codes[0] = newu;
        System.arraycopy(this.unicode, 0, codes, 1, this.unicode.length);
        this.unicode = codes;
    }

    public final Path getPenPath() {
        return this.penPath;
    }

    public final void setPenPath(Path path) {
        // Also returns at once when both are null, so reset is only called on an existing path.
        if (this.penPath == path) {
            return;
        }
        if (path == null) {
            this.penPath.reset();
            this.penPath = null;
        } else {
            if (this.penPath == null) {
                this.penPath = new Path();
            }
            // Copies the contents into this glyph's own Path instead of keeping the caller's
            // object.
            this.penPath.set(path);
        }
    }

    public final String getPenPathSvg() {
        return this.penPathSvg;
    }

    public final void setPenPathSvg(String path) {
        this.penPathSvg = path;
    }

    public final void addProperty(String key, Object value) {
        if (this.ptb == null) {
            this.ptb = new Hashtable<>();
        }
        this.ptb.put(key, value);
    }

    public final Object getProperty(String key) {
        return this.ptb != null ? this.ptb.get(key) : null;
    }

    /**
     * Uses a separate table that is transient, so Gson never writes these values.
     */
    public final void addTransientProperty(String key, Object value) {
        if (this.tptb == null) {
            this.tptb = new Hashtable<>();
        }
        this.tptb.put(key, value);
    }

    public final Object getTransientProperty(String key) {
        return this.tptb != null ? this.tptb.get(key) : null;
    }

    public final boolean isChanged() {
        return this.editFlag;
    }

    public final void setChanged(boolean changed) {
        // Uses OR, so once marked changed the flag cannot be cleared through this setter.
        this.editFlag |= changed;
    }

    // Packs the points into a flat coordinate array and a bit set of point flags.
    public final void compact() {
        if (this.points != null) {
            this.packedCoords = new int[this.points.length * 2];
            // Bit layout: bit 2k is point k's on-curve flag, bit 2k+1 its end-of-contour flag, and
            // bit 2n the composite flag. With 3 points, bits 0 to 5 hold point flags and bit 6 the
            // composite flag.
            BitSet flags = new BitSet(this.points.length * 3);
            int i = 0;
            for (Point p : this.points) {
                this.packedCoords[i] = p.x;
                flags.set(i++, p.onCurve);
                this.packedCoords[i] = p.y;
                flags.set(i++, p.endOfContour);
            }
            flags.set(i, this.isComposite);
            this.packedFlags = flags.toByteArray();
        }
        // Points are dropped even when they were already null, so getPointCount returns 0 until
        // decompact runs.
        this.points = null;
    }

    // Rebuilds the points from the packed coordinates and flags.
    public final void decompact() {
        int i;
        if (this.packedCoords != null) {
            // Bits missing from the byte array read as false, which matches the trailing zero
            // bytes that toByteArray leaves out.
            BitSet flags = BitSet.valueOf(this.packedFlags);
            this.points = new Point[this.packedCoords.length / 2];
            int i2 = 0;
            for (i = 0; i < this.points.length; ++i) {
                // After both coordinates are read, i2 has advanced by 2, so i2-2 and i2-1 are that
                // point's two flag bits.
                this.points[i] = new Point(this.packedCoords[i2++], this.packedCoords[i2++], flags.get(i2 - 2), flags.get(i2 - 1));
                this.isComposite = flags.get(i2);
            }
            // After the loop i2 equals twice the point count, which is the composite bit that
            // compact wrote.
            this.isComposite = flags.get(i2);
        }
        // The packed arrays are cleared even when nothing was unpacked, so one glyph never holds
        // both forms at once.
        this.packedCoords = null;
        this.packedFlags = null;
    }

    public final int getGid() {
        return this.gid;
    }

    /**
     * Builds two zero-bearing glyphs 332 units wide: one for code 13 named "nonmarkingreturn", and
     * an unnamed one for codes 32 and 160. Both have gid -1 and zero L, R, B and T properties.
     */
    public static Glyph[] createPatch_n1024() {
        Glyph[] gs = new Glyph[]{new Glyph(), new Glyph()};
        Glyph g = gs[0];
        g.leftSideBearing = 0;
        g.advanceWidth = 332;
        g.unicode = new int[]{13};
        g.name = "nonmarkingreturn";
        g.gid = -1;
        g.addProperty("L", 0);
        g.addProperty("R", 0);
        g.addProperty("B", 0);
        g.addProperty("T", 0);
        g = gs[1];
        g.leftSideBearing = 0;
        g.advanceWidth = 332;
        g.unicode = new int[]{32, 160};
        g.gid = -1;
        g.addProperty("L", 0);
        g.addProperty("R", 0);
        g.addProperty("B", 0);
        g.addProperty("T", 0);
        return gs;
    }
}
