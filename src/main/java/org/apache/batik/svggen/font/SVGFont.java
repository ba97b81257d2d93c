/*
 * getGlyphAsPath splits the points at their endOfContour marks and hands each run of two or more
 * points to appendContour. appendContour writes one closed subpath into the shared StringBuilder,
 * and mid supplies the implied on-curve points.
 */
package org.apache.batik.svggen.font;

/**
 * The project's own SVGFont, in place of batik-svggen's (which converts a whole font to an SVG
 * font and needs batik-constants and batik-util): only the glyph outline as SVG path data.
 */
public class SVGFont {

    /**
     * The glyph's contours as absolute SVG path data in font units, y up, e.g.
     * "M100 0L500 0Q600 0 600 100Z". TrueType quadratic outlines: two off-curve points in a row
     * imply the on-curve point halfway between them. One-point contours (such as the two metric
     * points after the outline) draw nothing; a glyph without points gives "".
     */
    public static String getGlyphAsPath(Glyph glyph) {
        StringBuilder sb = new StringBuilder();
        int first = 0;
        for (int i = 0; i < glyph.getPointCount(); i++) {
            if (glyph.getPoint(i).endOfContour) {
                if (i > first) {
                    appendContour(sb, glyph, first, i - first + 1);
                }
                first = i + 1;
            }
        }
        return sb.toString();
    }

    private static void appendContour(StringBuilder sb, Glyph glyph, int first, int count) {
        // Start at the first on-curve point; with none, at the implied point between the last
        // and the first.
        int start = -1;
        for (int k = 0; k < count && start < 0; k++) {
            if (glyph.getPoint(first + k).onCurve) {
                start = k;
            }
        }
        Point last = glyph.getPoint(first + count - 1);
        Point p0 = glyph.getPoint(first);
        // E.g. four off-curve points (0,0), (100,0), (100,100), (0,100) start at the midpoint of
        // (0,100) and (0,0), which is (0,50), and yield M0 50Q0 0 50 0Q100 0 100 50Q100 100 50
        // 100Q0 100 0 50Z.
        int x0 = (start >= 0) ? glyph.getPoint(first + start).x : mid(last.x, p0.x);
        int y0 = (start >= 0) ? glyph.getPoint(first + start).y : mid(last.y, p0.y);
        sb.append('M').append(x0).append(' ').append(y0);
        Point ctrl = null;
        // Walks from the point after the start round to the start; with no on-curve point the
        // walk takes every point and then closes on the implied start.
        int from = (start >= 0) ? start + 1 : 0;
        // With an on-curve start, the last step lands back on the start point, so the closing
        // segment is written before Z. E.g. on (0,0), off (100,0), on (100,100) gives M0 0Q100 0
        // 100 100L0 0Z.
        int steps = (start >= 0) ? count : count + 1;
        for (int j = 0; j < steps; j++) {
            boolean close = (start < 0 && j == count);
            Point p = close ? null : glyph.getPoint(first + (from + j) % count);
            if (close || p.onCurve) {
                if (ctrl != null) {
                    sb.append('Q').append(ctrl.x).append(' ').append(ctrl.y).append(' ');
                } else {
                    sb.append('L');
                }
                sb.append(close ? x0 : p.x).append(' ').append(close ? y0 : p.y);
                ctrl = null;
            } else {
                // For two off-curve points in a row, the earlier one ends a Q at their midpoint
                // and the later one becomes the next control point.
                if (ctrl != null) {
                    sb.append('Q').append(ctrl.x).append(' ').append(ctrl.y).append(' ')
                            .append(mid(ctrl.x, p.x)).append(' ').append(mid(ctrl.y, p.y));
                }
                ctrl = p;
            }
        }
        sb.append('Z');
    }

    private static int mid(int a, int b) {
        // Integer division truncates toward zero, so the result leans toward a: mid(4, 1) is 3 and
        // mid(1, 4) is 2.
        return a + (b - a) / 2;
    }
}
