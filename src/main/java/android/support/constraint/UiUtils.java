/*
 * Static helpers that build Android UI pieces and drawing geometry, keeping no state between
 * calls. createPopupMenu sizes its ListPopupWindow with measureContentWidth, which builds every
 * adapter row once to find the widest. showProgressDialog lays out its content in code and pads it
 * with dpToPx. addSvgArc turns an SVG elliptical arc into cubic segments appended to a caller's
 * Path, whose current point should already be (x0, y0), because each cubicTo starts from there.
 */
package android.support.constraint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.PathParser;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.palabs.fonty.R;

import java.util.ArrayList;

/**
 * The app's own UI and path helpers (not a constraint-layout class): toolbar set-up, the list
 * popup menus, the progress dialog, popup widths, SVG path data and arcs, dp to px.
 */
public final class UiUtils {

    /**
     * Private so no instance is ever made; every member is static.
     */
    private UiUtils() {
    }

    /** Back arrow as the toolbar's navigation icon; a null listener unhooks the old one. */
    public static void setBackButton(Toolbar toolbar, View.OnClickListener listener) {
        toolbar.setNavigationIcon(R.drawable.back_button);
        toolbar.setNavigationOnClickListener(listener);
    }

    /** A modal menu of the given items at the anchor, as wide as its widest row. */
    public static ListPopupWindow createPopupMenu(Activity activity, View anchor, ArrayList<String> items, int verticalOffset, int horizontalOffset) {
        ListPopupWindow popup = new ListPopupWindow(activity);
        // Each row is built from the ui_popup_item layout, with the string placed in its label
        // view.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.ui_popup_item, R.id.label, items);
        popup.setAnchorView(anchor);
        popup.setAdapter(adapter);
        // A modal popup takes input focus while it is shown.
        popup.setModal(true);
        // Sizing needs the adapter already built, and it builds every row once, so a long item
        // list costs that many row builds before the popup appears.
        popup.setWidth(measureContentWidth(activity, adapter));
        popup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.popup_background));
        // Both offsets are in px, relative to the anchor view.
        popup.setVerticalOffset(verticalOffset);
        popup.setHorizontalOffset(horizontalOffset);
        return popup;
    }

    public static void showPopupMenu(Activity activity, ListPopupWindow popup) {
        // Shows the popup at the anchor and offsets it was given when it was built.
        popup.show();
    }

    /** An already shown, cancelable progress dialog with the message. */
    public static AlertDialog showProgressDialog(Activity activity, String message) {
        // 24 dp in px, truncated to int; at density 2.0 this is 48, used both for the outer
        // padding and for the gap before the text.
        int pad = (int) dpToPx(24f, activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(pad, 0, 0, 0);
        content.addView(text);
        // Cancelable, so Back closes the dialog; the caller keeps the returned dialog to dismiss
        // it when the work ends.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(content).setCancelable(true).create();
        dialog.show();
        return dialog;
    }

    /** The width in px of the adapter's widest row. */
    public static int measureContentWidth(Context context, ListAdapter adapter) {
        // A parent that is never attached, so each row gets FrameLayout layout params while it is
        // measured.
        FrameLayout parent = new FrameLayout(context);
        // UNSPECIFIED lets each row take its natural size in both directions.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row every time instead of reusing
            // one.
            View row = adapter.getView(i, null, parent);
            row.measure(spec, spec);
            width = Math.max(width, row.getMeasuredWidth());
        }
        // Stays 0 for an empty adapter.
        return width;
    }

    /** SVG path data (M, L, Q, C, A, z, ...) to a Path. */
    public static Path createPathFromPathData(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }

    /**
     * Adds the SVG arc from (x0,y0) to (x,y) to the path as cubics (SVG 1.1 F.6.5: endpoint to
     * centre form, then one cubic per quarter turn at most).
     */
    public static void addSvgArc(Path path, float x0, float y0, float x, float y, float rx, float ry, float rotation, boolean largeArc, boolean sweep) {
        // Identical endpoints draw nothing.
        if (x0 == x && y0 == y) {
            return;
        }
        // A zero radius turns the arc into a straight line.
        if (rx == 0 || ry == 0) {
            path.lineTo(x, y);
            return;
        }
        // Signs of the radii are dropped.
        double rX = Math.abs(rx), rY = Math.abs(ry);
        // Rotation is taken mod 360 and turned into radians; cos and sin rotate between the
        // ellipse's own axes and the path's axes.
        double phi = Math.toRadians(rotation % 360f);
        double cos = Math.cos(phi), sin = Math.sin(phi);
        // Half the chord, then rotated by -phi into the ellipse frame as (x1, y1).
        double dx = (x0 - x) / 2.0, dy = (y0 - y) / 2.0;
        double x1 = cos * dx + sin * dy;
        double y1 = -sin * dx + cos * dy;
        // lambda > 1 means the radii are too small to reach both ends, so both are scaled by
        // sqrt(lambda) until the ellipse just fits; for rx = ry = 1 and ends 4 apart on x, x1 = 2,
        // lambda = 4 and both radii become 2.
        double lambda = (x1 * x1) / (rX * rX) + (y1 * y1) / (rY * rY);
        if (lambda > 1) {
            rX *= Math.sqrt(lambda);
            rY *= Math.sqrt(lambda);
        }
        // num/den is the squared factor for the centre offset; max(0, ...) absorbs rounding below
        // zero after scaling, where the centre lands on the chord midpoint.
        double num = rX * rX * rY * rY - rX * rX * y1 * y1 - rY * rY * x1 * x1;
        double den = rX * rX * y1 * y1 + rY * rY * x1 * x1;
        // The sign picks one of the two possible centres: negative when the large-arc and sweep
        // flags match.
        double coef = Math.sqrt(Math.max(0, num / den)) * (largeArc == sweep ? -1 : 1);
        double cx1 = coef * rX * y1 / rY;
        double cy1 = -coef * rY * x1 / rX;
        // The centre is rotated back by phi and moved to the chord midpoint in path coordinates.
        double cx = cos * cx1 - sin * cy1 + (x0 + x) / 2.0;
        double cy = sin * cx1 + cos * cy1 + (y0 + y) / 2.0;
        // Angles are taken on the unit circle of the scaled ellipse; extent is end minus start.
        double start = Math.atan2((y1 - cy1) / rY, (x1 - cx1) / rX);
        double extent = Math.atan2((-y1 - cy1) / rY, (-x1 - cx1) / rX) - start;
        // Extent is made positive for sweep and negative otherwise, so the arc turns the chosen
        // way and stays within (-2π, 2π).
        if (sweep && extent < 0) {
            extent += 2 * Math.PI;
        } else if (!sweep && extent > 0) {
            extent -= 2 * Math.PI;
        }
        // One segment per quarter turn, rounded up; the 1e-9 keeps an exact multiple from gaining
        // a segment, so an extent of π gives 2 segments and π/2 + 0.1 also gives 2.
        int segments = (int) Math.ceil(Math.abs(extent) / (Math.PI / 2) - 1e-9);
        double step = extent / segments;
        // Control-point distance for a unit-circle arc of angle step; for a quarter turn 4/3 ·
        // tan(π/8) is about 0.5523.
        double k = 4.0 / 3.0 * Math.tan(step / 4);
        double t1 = start;
        for (int i = 0; i < segments; i++) {
            double t2 = t1 + step;
            double c1 = Math.cos(t1), s1 = Math.sin(t1), c2 = Math.cos(t2), s2 = Math.sin(t2);
            // Unit-circle control points: the tangent at t1 taken forward, the tangent at t2 taken
            // backward, both of length k.
            double ux1 = c1 - k * s1, uy1 = s1 + k * c1;
            double ux2 = c2 + k * s2, uy2 = s2 - k * c2;
            // The last segment ends exactly at (x, y) so rounding cannot drift; the others end on
            // the ellipse at t2.
            float ex = i == segments - 1 ? x : (float) (cx + rX * cos * c2 - rY * sin * s2);
            float ey = i == segments - 1 ? y : (float) (cy + rX * sin * c2 + rY * cos * s2);
            // Every unit-circle point is mapped the same way: scaled by rX and rY, rotated by phi,
            // shifted by the centre.
            path.cubicTo((float) (cx + rX * cos * ux1 - rY * sin * uy1), (float) (cy + rX * sin * ux1 + rY * cos * uy1),
                    (float) (cx + rX * cos * ux2 - rY * sin * uy2), (float) (cy + rX * sin * ux2 + rY * cos * uy2),
                    ex, ey);
            t1 = t2;
        }
    }

    /** dp to px. */
    public static float dpToPx(float dp, Context context) {
        // Uses the context's display metrics; at density 3.0, 16 dp gives 48 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
