/*
 * Fits a closed polygon of sample points with a chain of cubic Bezier curves. fitNativeS removes
 * consecutive duplicates and the closing repeat, then runs fitCubic over the whole loop with one
 * tangent shared at the seam. fitCubic parameterises a run by chord length, fits one curve by
 * least squares in generateBezier, measures its worst point with findMaxError, and refines the
 * parameters with findRoot for a few rounds; failing that, it splits at the worst point and
 * recurses. Accepted curves are appended in contour order: addCurve sets the previous anchor's
 * out-handle and adds the next anchor with its in-handle.
 */
package simplify;

/**
 * Fits one closed contour of sampled points with cubic Beziers (Schneider's least-squares fit with
 * Newton-Raphson reparameterisation, splitting where the error is largest).
 */
public final class Simplify {

    /**
     * Determinants, derivatives and handle lengths below this are treated as zero.
     */
    private static final double EPSILON = 1e-12;

    private final double[] px;
    private final double[] py;
    private final double error;
    /**
     * Six doubles per anchor. px has one slot more than the contour has points, which leaves room
     * for the anchor of the repeated first point.
     */
    private final double[] out;
    private int outCount;

    private Simplify(double[] px, double[] py, double error) {
        this.px = px;
        this.py = py;
        this.error = error;
        this.out = new double[px.length * 6];
    }

    /**
     * @param xy    the contour's points, x,y pairs; a last point equal to the first is dropped
     * @param error the largest squared distance allowed between a point and the fitted curve
     * @return six floats per anchor: point, in-handle offset, out-handle offset; the contour is
     * closed from the last anchor back to the first (null for no points)
     */
    public static float[] fitNativeS(float[] xy, float error) {
        int n = 0;
        // One extra slot, so that the first point can be repeated at index n.
        double[] x = new double[xy.length / 2 + 1];
        double[] y = new double[xy.length / 2 + 1];
        for (int i = 0; i + 1 < xy.length; i += 2) {
            // Consecutive equal points are skipped, so no zero-length step reaches the fit;
            // (0,0),(0,0),(5,0) keeps two points.
            if (n == 0 || xy[i] != x[n - 1] || xy[i + 1] != y[n - 1]) {
                x[n] = xy[i];
                y[n] = xy[i + 1];
                n++;
            }
        }
        // A closing point equal to the first is dropped; the repeat is added back at index n
        // below.
        if (n > 1 && x[n - 1] == x[0] && y[n - 1] == y[0]) {
            n--;
        }
        if (n < 2) {
            // A single distinct point becomes one anchor with zero handles.
            return n == 0 ? null : new float[]{(float) x[0], (float) y[0], 0, 0, 0, 0};
        }
        // Closed: the first point is repeated at the end, and the curves meet there along the
        // direction from the last point to the second, as at every split.
        x[n] = x[0];
        y[n] = y[0];
        // The seam tangent runs from the last distinct point to the second. For the square
        // (0,0),(10,0),(10,10),(0,10), it runs from (0,10) to (10,0), giving (10,-10).
        double tx = x[1] - x[n - 1], ty = y[1] - y[n - 1];
        Simplify fitter = new Simplify(x, y, error);
        // Anchor 0 starts with a zero in-handle, and the first addCurve fills in its out-handle.
        fitter.addSegment(x[0], y[0], 0, 0);
        // The end tangent is reversed because an end handle points back along the curve from its
        // anchor.
        fitter.fitCubic(0, n, tx, ty, -tx, -ty);
        // The repeated first point's in-handle becomes the first anchor's.
        int anchors = fitter.outCount - 1;
        fitter.out[2] = fitter.out[anchors * 6 + 2];
        fitter.out[3] = fitter.out[anchors * 6 + 3];
        float[] result = new float[anchors * 6];
        for (int i = 0; i < result.length; i++) {
            result[i] = (float) fitter.out[i];
        }
        return result;
    }

    private void addSegment(double x, double y, double inX, double inY) {
        // Appends an anchor whose out-handle stays 0 until the next addCurve sets it.
        int o = outCount * 6;
        out[o] = x;
        out[o + 1] = y;
        out[o + 2] = inX;
        out[o + 3] = inY;
        out[o + 4] = 0;
        out[o + 5] = 0;
        outCount++;
    }

    /** curve: x0,y0, x1,y1, x2,y2, x3,y3 */
    private void addCurve(double[] c) {
        // Handles are stored as offsets from their anchor, not as absolute points.
        int prev = (outCount - 1) * 6;
        out[prev + 4] = c[2] - c[0];
        out[prev + 5] = c[3] - c[1];
        addSegment(c[6], c[7], c[4] - c[6], c[5] - c[7]);
    }

    private void fitCubic(int first, int last, double t1x, double t1y, double t2x, double t2y) {
        // With only two points there is nothing to fit, so the handles go one third of the chord
        // along each tangent; points 9 apart get handles of length 3.
        if (last - first == 1) {
            double dist = Math.hypot(px[last] - px[first], py[last] - py[first]) / 3;
            double[] h1 = normalize(t1x, t1y, dist);
            double[] h2 = normalize(t2x, t2y, dist);
            addCurve(new double[]{px[first], py[first], px[first] + h1[0], py[first] + h1[1],
                    px[last] + h2[0], py[last] + h2[1], px[last], py[last]});
            return;
        }
        double[] u = chordLengthParameterize(first, last);
        // maxError starts at the larger of error and its square, and afterwards holds the last
        // error. A fit that is not below it breaks out to split, because reparameterising is then
        // not getting closer.
        double maxError = Math.max(error, error * error);
        // Default split at the middle index; it is replaced by the worst point once a fit has been
        // measured.
        int split = (first + last + 1) / 2;
        boolean parametersInOrder = true;
        for (int i = 0; i <= 4; i++) {
            double[] curve = generateBezier(first, last, u, t1x, t1y, t2x, t2y);
            double[] max = findMaxError(first, last, curve, u);
            // A fit is accepted only if its error is under tolerance and the last
            // reparameterisation kept the parameters strictly increasing.
            if (max[0] < error && parametersInOrder) {
                addCurve(curve);
                return;
            }
            split = (int) max[1];
            if (max[0] >= maxError) {
                break;
            }
            parametersInOrder = reparameterize(first, last, u, curve);
            maxError = max[0];
        }
        // The tangent at the split is the direction between its two neighbours, reversed on the
        // second side, so the two curves meet smoothly. findMaxError's >= test always picks an
        // interior point, so split-1 and split+1 are in range.
        double tcx = px[split - 1] - px[split + 1];
        double tcy = py[split - 1] - py[split + 1];
        fitCubic(first, split, t1x, t1y, tcx, tcy);
        fitCubic(split, last, -tcx, -tcy, t2x, t2y);
    }

    private double[] generateBezier(int first, int last, double[] u, double t1x, double t1y, double t2x, double t2y) {
        double x1 = px[first], y1 = py[first], x2 = px[last], y2 = py[last];
        double c00 = 0, c01 = 0, c11 = 0, xx0 = 0, xx1 = 0;
        for (int i = 0; i <= last - first; i++) {
            // The cubic Bernstein weights at t; b1 and b2 weight the two inner control points.
            double t = u[i], s = 1 - t, b = 3 * t * s;
            double b0 = s * s * s, b1 = b * s, b2 = b * t, b3 = t * t * t;
            // a1 and a2 are the tangent directions scaled by their weights: the columns of the 2x2
            // least-squares system for the handle lengths.
            double[] a1 = normalize(t1x, t1y, b1);
            double[] a2 = normalize(t2x, t2y, b2);
            // tmp is the sample's offset from the curve that would have zero-length handles, which
            // is what the handles must make up.
            double tmpX = px[first + i] - x1 * (b0 + b1) - x2 * (b2 + b3);
            double tmpY = py[first + i] - y1 * (b0 + b1) - y2 * (b2 + b3);
            c00 += a1[0] * a1[0] + a1[1] * a1[1];
            c01 += a1[0] * a2[0] + a1[1] * a2[1];
            c11 += a2[0] * a2[0] + a2[1] * a2[1];
            xx0 += a1[0] * tmpX + a1[1] * tmpY;
            xx1 += a2[0] * tmpX + a2[1] * tmpY;
        }
        // Solved by Cramer's rule when the system is not singular.
        double det = c00 * c11 - c01 * c01;
        double alpha1, alpha2;
        if (Math.abs(det) > EPSILON) {
            alpha1 = (xx0 * c11 - xx1 * c01) / det;
            alpha2 = (c00 * xx1 - c01 * xx0) / det;
        } else {
            // For a singular system, one common length is taken from whichever combined
            // coefficient is usable, or 0, which the check below replaces.
            double c0 = c00 + c01, c1 = c01 + c11;
            alpha1 = alpha2 = Math.abs(c0) > EPSILON ? xx0 / c0 : Math.abs(c1) > EPSILON ? xx1 / c1 : 0;
        }
        double segLength = Math.hypot(x2 - x1, y2 - y1);
        double eps = EPSILON * segLength;
        // Lengths that are non-positive or tiny give handles one third of the chord long, the same
        // rule as the two-point case.
        if (alpha1 < eps || alpha2 < eps) {
            alpha1 = alpha2 = segLength / 3;
        } else {
            // Handles that overshoot each other along the chord make a loop: use the fallback.
            double[] h1 = normalize(t1x, t1y, alpha1);
            double[] h2 = normalize(t2x, t2y, alpha2);
            double lx = x2 - x1, ly = y2 - y1;
            if ((h1[0] * lx + h1[1] * ly) - (h2[0] * lx + h2[1] * ly) > segLength * segLength) {
                alpha1 = alpha2 = segLength / 3;
            }
        }
        double[] h1 = normalize(t1x, t1y, alpha1);
        double[] h2 = normalize(t2x, t2y, alpha2);
        return new double[]{x1, y1, x1 + h1[0], y1 + h1[1], x2 + h2[0], y2 + h2[1], x2, y2};
    }

    private boolean reparameterize(int first, int last, double[] u, double[] curve) {
        for (int i = first; i <= last; i++) {
            // One Newton step per point, starting from its current parameter.
            u[i - first] = findRoot(curve, px[i], py[i], u[i - first]);
        }
        for (int i = 1; i < u.length; i++) {
            // The parameters must rise strictly along the run; false makes fitCubic reject even a
            // fit that is within the error.
            if (u[i] <= u[i - 1]) {
                return false;
            }
        }
        return true;
    }

    /** One Newton-Raphson step towards the parameter of the curve point nearest (x,y). */
    private static double findRoot(double[] c, double x, double y, double u) {
        double[] d1 = new double[6];
        for (int i = 0; i < 6; i++) {
            // d1 holds the control points of the first derivative, a quadratic, as three times the
            // consecutive differences; d2, built the same way, is the second derivative, a line.
            d1[i] = (c[i + 2] - c[i]) * 3;
        }
        double[] d2 = new double[4];
        for (int i = 0; i < 4; i++) {
            d2[i] = (d1[i + 2] - d1[i]) * 2;
        }
        double[] p = evaluate(3, c, u);
        double[] p1 = evaluate(2, d1, u);
        double[] p2 = evaluate(1, d2, u);
        double dx = p[0] - x, dy = p[1] - y;
        // df is the derivative with respect to u of (B(u)-P)·B'(u), and Newton divides that
        // function by it. A near-zero df leaves u unchanged.
        double df = p1[0] * p1[0] + p1[1] * p1[1] + dx * p2[0] + dy * p2[1];
        return Math.abs(df) < EPSILON ? u : u - (dx * p1[0] + dy * p1[1]) / df;
    }

    private static double[] evaluate(int degree, double[] c, double t) {
        // De Casteljau's algorithm on a copy, so the control points passed in are untouched. Each
        // round blends neighbouring points until tmp[0..1] holds the point at t.
        double[] tmp = c.clone();
        for (int i = 1; i <= degree; i++) {
            for (int j = 0; j <= degree - i; j++) {
                tmp[j * 2] = tmp[j * 2] * (1 - t) + tmp[j * 2 + 2] * t;
                tmp[j * 2 + 1] = tmp[j * 2 + 1] * (1 - t) + tmp[j * 2 + 3] * t;
            }
        }
        return new double[]{tmp[0], tmp[1]};
    }

    private double[] chordLengthParameterize(int first, int last) {
        double[] u = new double[last - first + 1];
        // Cumulative distance along the run; steps of 3 and 1 give 0, 3, 4.
        for (int i = first + 1; i <= last; i++) {
            u[i - first] = u[i - first - 1] + Math.hypot(px[i] - px[i - 1], py[i] - py[i - 1]);
        }
        int m = last - first;
        for (int i = 1; i <= m; i++) {
            // Divided by the total, u[m], which is divided last, so 0, 3, 4 become 0, 0.75, 1. The
            // total is positive because fitNativeS removed consecutive duplicates.
            u[i] /= u[m];
        }
        return u;
    }

    /** @return {largest squared distance, index of that point} */
    private double[] findMaxError(int first, int last, double[] curve, double[] u) {
        int index = (last - first + 1) / 2;
        double maxDist = 0;
        // Only interior points are measured; the end points lie on the curve by construction.
        for (int i = first + 1; i < last; i++) {
            double[] p = evaluate(3, curve, u[i - first]);
            double dx = p[0] - px[i], dy = p[1] - py[i];
            double dist = dx * dx + dy * dy;
            if (dist >= maxDist) {
                maxDist = dist;
                index = i;
            }
        }
        return new double[]{maxDist, index};
    }

    private static double[] normalize(double x, double y, double length) {
        double len = Math.hypot(x, y);
        // A zero vector stays zero instead of dividing by zero.
        return len == 0 ? new double[]{0, 0} : new double[]{x / len * length, y / len * length};
    }
}
