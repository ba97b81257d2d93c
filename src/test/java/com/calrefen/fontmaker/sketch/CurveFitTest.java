/*
 * Checks that RecordingPath turns Android Path geometry into SVG path data that still follows it.
 * The first test draws a D as a 91-point polyline and fits it with simplifyInto at 2.5 px; the
 * second records cubics directly. Both parse the data back with UiUtils.createPathFromPathData and
 * compare by sampling. sample walks every contour every 0.5 of length, and nearest gives a point's
 * distance to the closest sample, so the checks measure distance to the outline, not to its
 * control points.
 */
package com.calrefen.fontmaker.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.constraint.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 5: the pen path's curve fit (Simplify through RecordingPath.simplifyInto) keeps to the drawn points. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurveFitTest {

    @Test
    public void simplifiedPathDataStaysWithinTheToleranceOfTheDrawnPoints() {
        // A "D" as the pen leaves it: a half circle (radius 100 around 200,200) in 2-degree steps, closed by a straight edge.
        Path drawn = new Path();
        // 91 points: i from 0 to 90 in 2° steps spans -90° to 90°, the right half circle from
        // (200,100) through (300,200) to (200,300).
        float[][] points = new float[91][];
        for (int i = 0; i <= 90; i++) {
            double a = Math.toRadians(-90 + 2 * i);
            points[i] = new float[]{(float) (200 + 100 * Math.cos(a)), (float) (200 + 100 * Math.sin(a))};
            if (i == 0) drawn.moveTo(points[i][0], points[i][1]); else drawn.lineTo(points[i][0], points[i][1]);
        }
        drawn.close();

        RecordingPath fitted = new RecordingPath('\0');
        RecordingPath.simplifyInto(drawn, fitted, 2.5f);
        String data = fitted.toSvgString();
        // The data must be one M followed only by L and Q segments, with integer coordinates,
        // ending in z.
        assertTrue(data, data.matches("M[-\\d,]+([LQ][-\\d,]+)+z"));
        // Fewer than 91 / 4 = 22 pieces when split on L and Q, so each fitted segment must stand
        // for many drawn points.
        assertTrue(data, data.split("[LQ]").length < points.length / 4);  // far fewer segments than drawn points

        Path parsed = UiUtils.createPathFromPathData(data);
        float[] samples = sample(parsed);
        for (float[] p : points) {   // every drawn point lies near the fitted outline
            assertTrue(p[0] + "," + p[1] + " in " + data, nearest(samples, p[0], p[1]) <= 2.5f);
        }
        for (int i = 0; i < samples.length; i += 2) {   // and the outline strays nowhere from the D
            float x = samples[i], y = samples[i + 1];
            // Distance to the D: right of x = 200, the distance from the circle of radius 100;
            // anywhere, the distance from the edge x = 200 between y 100 and 300. Left of 200 only
            // the edge counts, and the smaller distance must be within 2.5.
            double off = Math.min(x >= 200 ? Math.abs(Math.hypot(x - 200, y - 200) - 100) : 100,
                    Math.hypot(200 - x, Math.max(0, Math.abs(y - 200) - 100)));
            assertTrue(x + "," + y + " in " + data, off <= 2.5);
        }
    }

    @Test
    public void recordedCubicsKeepToTheCurve() {
        // A fitted contour as PathConverter hands it on: a straight edge, a bend, a cubic with its
        // handles on its anchors, and a nearly flat one.
        RecordingPath recorded = new RecordingPath('\0');
        Path exact = new Path();
        for (Path p : new Path[]{recorded, exact}) {
            p.moveTo(100, 100);
            p.lineTo(200, 100);
            p.cubicTo(260, 100, 300, 140, 300, 200);
            // The first handle equals the start and the second equals the end, so this cubic is
            // the straight line from (300,200) to (300,300); the next one bows about one unit off
            // x = 300.
            p.cubicTo(300, 200, 300, 300, 300, 300);
            p.cubicTo(301, 333, 301, 367, 300, 400);
            p.close();
        }
        String data = recorded.toSvgString();
        Path parsed = UiUtils.createPathFromPathData(data);
        float[] samples = sample(parsed), curve = sample(exact);
        for (int i = 0; i < curve.length; i += 2) {
            // Every sampled point of the exact curve must lie within 1 unit of the recorded
            // outline.
            assertTrue(curve[i] + "," + curve[i + 1] + " in " + data, nearest(samples, curve[i], curve[i + 1]) <= 1);
        }
        // Total lengths must agree within 2, which also catches extra or doubled-back segments
        // that the nearest-point check alone would let through.
        assertEquals(data, new PathMeasure(exact, false).getLength(), new PathMeasure(parsed, false).getLength(), 2);
    }

    private static float[] sample(Path path) {
        PathMeasure measure = new PathMeasure(path, false);
        java.util.ArrayList<float[]> out = new java.util.ArrayList<>();
        do {
            // Each contour is sampled at every 0.5 of its length from 0 to its end; nextContour
            // moves on until none remain.
            for (float d = 0; d <= measure.getLength(); d += 0.5f) {
                float[] p = new float[2];
                measure.getPosTan(d, p, null);
                out.add(p);
            }
        } while (measure.nextContour());
        float[] flat = new float[out.size() * 2];
        for (int i = 0; i < out.size(); i++) {
            flat[2 * i] = out.get(i)[0];
            flat[2 * i + 1] = out.get(i)[1];
        }
        return flat;
    }

    private static double nearest(float[] samples, float x, float y) {
        double best = Double.MAX_VALUE;
        for (int i = 0; i < samples.length; i += 2) best = Math.min(best, Math.hypot(samples[i] - x, samples[i + 1] - y));
        return best;
    }
}
