package com.calrefen.fontmaker.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.calrefen.fontmaker.sketch.MainActivity;
import com.palabs.fonty.R;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Shared setup of the editor tests: the app starts, the user makes a new font from the template and the editor opens on its first glyph. */
abstract class EditorHarness {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    EditorFragment editor;
    /** The font's title: the app's list of titles outlives a test, so each test's font gets its own. */
    String title = "Pen " + ++fonts;
    static int fonts;

    @Before
    public void openEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        until(() -> activity.jsBridge.windowLoaded);
        newFont(title);
    }

    /** On the main screen, New, a title and an author, and OK: the editor opens on the font's first glyph. */
    void newFont(String title) throws Exception {
        activity.findViewById(R.id.new_btn).performClick();
        settle();
        NewFragment form = (NewFragment) activity.getFragmentManager().findFragmentByTag("NEW");
        ((EditText) form.getView().findViewById(R.id.title_edit_text)).setText(title);
        ((EditText) form.getView().findViewById(R.id.author_edit_text)).setText("Ann Lee");
        form.getView().findViewById(R.id.ok_button).performClick();
        editor = (EditorFragment) activity.getFragmentManager().findFragmentByTag("Editor");
        awaitEditor();
    }

    /** The editor is ready once its glyph strip has rendered every cell. */
    void awaitEditor() throws Exception {
        until(() -> editor.glyphGrid.glyphSelection != null && editor.glyphGrid.glyphSelection.glyphAdapter != null
                && editor.glyphGrid.glyphSelection.glyphAdapter.renderTask.getStatus() == AsyncTask.Status.FINISHED);
        settle();
    }

    @After
    public void closeApp() {
        controller.pause().stop().destroy();
    }

    static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** A finger on the screen (the view's window) at (x, y) of the view's own coordinates. */
    void touch(View view, int action, float x, float y, long downTime) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Move events per stretch of a drag. */
    int steps = 8;

    /** A finger down at the first point, through the others, and up at the last: {x0, y0, x1, y1, ...}. */
    void drag(View view, float... points) throws Exception {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, points[0], points[1], down);
        for (int p = 2; p < points.length; p += 2) {
            for (int i = 1; i <= steps; i++) {
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                touch(view, MotionEvent.ACTION_MOVE, points[p - 2] + (points[p] - points[p - 2]) * i / steps, points[p - 1] + (points[p + 1] - points[p - 1]) * i / steps, down);
            }
        }
        touch(view, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], down);
        settle();
    }

    /** A tap on the canvas (the drawing view's coordinates). */
    void tapAt(View view, float x, float y) throws Exception {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        touch(view, MotionEvent.ACTION_UP, x, y, down);
        settle();
    }

    /** A tap on the editor's button with this tag. */
    void tap(String tag) throws Exception {
        editor.getView().findViewWithTag(tag).performClick();
        settle();
    }

    void tapId(int id) throws Exception {
        editor.getView().findViewById(id).performClick();
        settle();
    }

    /** The first view of this class under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    Path glyph() {
        return editor.drawingView.glyphPath;
    }

    /** The drawing the font keeps for the glyph (empty when none). */
    Path sketch(int glyph) {
        com.calrefen.fontmaker.sketch.PathHolder holder = editor.fontEditor.readGlyphSketch(glyph);
        return holder == null || holder.path == null ? new Path() : holder.path;
    }

    /** A point well inside the path's area. */
    static int[] inside(Path path) {
        RectF r = bounds(path);
        for (int y = (int) r.top; y < r.bottom; y += 2)
            for (int x = (int) r.left; x < r.right; x += 2)
                if (covers(path, x - 3, y) && covers(path, x + 3, y) && covers(path, x, y - 3) && covers(path, x, y + 3)) return new int[]{x, y};
        throw new AssertionError("no area");
    }

    static boolean covers(Path path, float x, float y) {
        Region region = new Region();
        region.setPath(path, new Region(-4000, -4000, 4000, 4000));
        return region.contains((int) x, (int) y);
    }

    static RectF bounds(Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }
}
