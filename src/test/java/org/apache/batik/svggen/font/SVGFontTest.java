package org.apache.batik.svggen.font;

import static org.junit.Assert.assertEquals;

import org.apache.batik.svggen.font.table.GlyphDescription;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SVGFontTest {

    @Test
    public void offCurvePointsGiveImpliedOnCurvePoints() {
        // Contour 1 starts off the curve; contour 2 has no on-curve point at all.
        final int[][] pts = {{0, 0, 0}, {200, 0, 0}, {200, 200, 1},
                {0, 0, 0}, {100, 0, 0}, {100, 100, 0}, {0, 100, 0}};
        final int[] ends = {2, 6};
        GlyphDescription gd = new GlyphDescription() {
            public int getEndPtOfContours(int i) { return i < ends.length ? ends[i] : -1; }
            public byte getFlags(int i) { return (byte) pts[i][2]; }
            public short getXCoordinate(int i) { return (short) pts[i][0]; }
            public short getYCoordinate(int i) { return (short) pts[i][1]; }
            public short getXMaximum() { return 200; }
            public short getXMinimum() { return 0; }
            public short getYMaximum() { return 200; }
            public short getYMinimum() { return 0; }
            public boolean isComposite() { return false; }
            public int getPointCount() { return pts.length; }
            public int getContourCount() { return ends.length; }
        };
        Glyph g = new Glyph(gd, (short) 0, 300);

        assertEquals("M200 200Q0 0 100 0Q200 0 200 200Z"
                + "M0 50Q0 0 50 0Q100 0 100 50Q100 100 50 100Q0 100 0 50Z",
                SVGFont.getGlyphAsPath(g));
    }
}
