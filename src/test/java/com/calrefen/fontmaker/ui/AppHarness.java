/*
 * Base class for the UI job tests. Each test gets a fresh MainActivity with storage permissions
 * granted, waits until jsBridge reports the page's window loaded, and is torn down by closeApp.
 * Helpers act as a user does (tap, type, newFont, drag, tapAt), and after each one they pump the
 * paused main looper with settle or until, because editor work runs on background threads and
 * posts back. Queries read the main fragment's cards, view trees and the editor's glyph paths.
 * Static state in MainFragment and FontEditorJS is reset first, since it outlives a test.
 */
package com.calrefen.fontmaker.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.palabs.fonty.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the app's job tests do as a user does, from the README's start: the app starts on its main
 * screen with the font page loaded, and is closed after each test (its views leave the event bus).
 */
public abstract class AppHarness {
    /**
     * restart replaces both controller and activity, and closeApp drives the teardown through the
     * current controller.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** The editor that newFont or a card opened. */
    EditorFragment editor;
    /** A title of its own for each test's font: the app's list of titles outlives a test. */
    String title = "Pen " + ++fonts;
    static int fonts;

    @Before
    public void startApp() throws Exception {
        // Frames come at each vsync as on a device, not all at once: the language page lays
        // itself out again on every global layout.
        ShadowChoreographer.setPaused(true);
        // A new process: New's clicks on, no sketch names read yet.
        MainFragment.enableClicks();
        FontEditorJS.getNameList().clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume to visible, so its views are
        // laid out on screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        until(() -> activity.jsBridge.windowLoaded);
    }

    /** The app is closed and started again, on the files it left. */
    void restart() throws Exception {
        closeApp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // After a restart it also waits for the card adapter to finish loading the saved sketches,
        // so cards() sees the list rebuilt from the files left behind.
        until(() -> activity.jsBridge.windowLoaded && !main().adapter.loading);
        settle();
    }

    @After
    public void closeApp() {
        // When the activity is already destroyed, the lifecycle calls are skipped, so a test that
        // closed it needs no second teardown.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    MainFragment main() {
        return (MainFragment) activity.getFragmentManager().findFragmentByTag("MainFragment");
    }

    /** The cards' titles, top to bottom. */
    List<String> cards() {
        // Only children the RecyclerView has laid out are counted, so cards scrolled off screen
        // are left out.
        RecyclerView list = main().previewRecycler;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.font_title)).getText().toString());
        return titles;
    }

    View card(int i) {
        return main().previewRecycler.getChildAt(i);
    }

    /** On the main screen, New, the form filled in, and OK: the editor opens on the font's first glyph. */
    protected void newFont(String title, String author, String contact) throws Exception {
        tap(activity.findViewById(R.id.new_btn));
        // The form is the fragment tagged NEW that the New button adds. Its fields are set
        // directly rather than keyed in.
        View form = activity.getFragmentManager().findFragmentByTag("NEW").getView();
        type(form, R.id.title_edit_text, title);
        type(form, R.id.author_edit_text, author);
        type(form, R.id.contact_edit_text, contact);
        // look waits out the real second between screens before OK opens the editor.
        look();
        tap(form.findViewById(R.id.ok_button));
        awaitEditor();
    }

    /** The user makes a font with New (title, author), and comes back from the editor with Back. */
    void newSketch(String title, String author) throws Exception {
        newFont(title, author, "");
        activity.onBackPressed();
        // Back from the editor is done once one back-stack entry remains, and settle then lets the
        // card list refresh.
        until(() -> activity.getFragmentManager().getBackStackEntryCount() == 1);
        settle();
    }

    /** The editor is ready once the font is read and its glyph strip has rendered every cell. */
    void awaitEditor() throws Exception {
        // The assignment inside the lambda stores the fragment in editor on every poll, so the
        // field is set once the wait ends. Each check also guards the next one against null.
        until(() -> (editor = (EditorFragment) activity.getFragmentManager().findFragmentByTag("Editor")) != null
                && activity.fontEditor.isReady() && editor.glyphGrid.glyphSelection != null
                && editor.glyphGrid.glyphSelection.glyphAdapter != null
                && editor.glyphGrid.glyphSelection.glyphAdapter.renderTask.getStatus() == AsyncTask.Status.FINISHED);
        settle();
    }

    /** A tap: only an enabled view takes it. */
    static void tap(View view) throws Exception {
        // performClick runs click listeners even on a disabled view, so this assert stands for the
        // user's tap being refused.
        assertTrue("enabled", view.isEnabled());
        view.performClick();
        settle();
    }

    /** A tap on the editor's button with this tag. */
    void tap(String tag) throws Exception {
        tap(editor.getView().findViewWithTag(tag));
    }

    void tapId(int id) throws Exception {
        tap(editor.getView().findViewById(id));
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static CharSequence error(View root, int id) {
        return ((EditText) root.findViewById(id)).getError();
    }

    /** The texts shown under root. */
    static String texts(View view) {
        // A hidden or gone view adds nothing, and neither do its children. Each TextView's text is
        // followed by "|", depth first in child order: a layout holding texts A and B gives
        // "A|B|".
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** The shown views of this class under root, in order. */
    static <T extends View> List<T> all(View root, Class<T> type, List<T> out) {
        if (root.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    /** The first view of this class under root. */
    static <T extends View> T find(View root, Class<T> type) {
        // Unlike all, find ignores visibility. It returns the root itself when the root matches,
        // searches depth first, and gives null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets background threads work and the main looper run what they post, until done (at most 2 minutes). */
    protected static void until(BooleanSupplier condition) throws Exception {
        // Polls about every 20 ms of real time. Each pass moves the paused main looper's clock on
        // by 100 ms so that posted and delayed work fires. After 120000 ms of wall time the loop
        // stops.
        for (long end = System.currentTimeMillis() + 120000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Checking once more lets a condition that turned true on the last pass succeed.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The user looks at the screen: the main screen opens no new screen within a second (of real time) of the last. */
    static void look() throws InterruptedException {
        Thread.sleep(1000);
    }

    /** Lets posted work (a second of the main looper) and background tasks run. */
    static void settle() throws Exception {
        // Ten rounds of a 10 ms real sleep plus 100 ms of looper time give background threads
        // about 100 ms and the main looper one second.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** A finger on the screen (the view's window) at (x, y) of the view's own coordinates. */
    void touch(View view, int action, float x, float y, long downTime) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // MotionEvent coordinates are in window space, so the view's window offset is added to the
        // local point. Dispatching from the root view sends the event through normal hit testing.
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
        // Every pair after the first ends a stretch. Move i of steps lies at fraction i/steps
        // along it, so 0 to 80 in 8 steps moves to 10, 20, …, 80. About one frame (16 ms) of
        // looper time passes before each move.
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
        // Down and up share one time and one point, with no move between them.
        touch(view, MotionEvent.ACTION_UP, x, y, down);
        settle();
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
        // Scans the bounds on a 2-pixel grid, top row first, and returns the first point whose
        // four neighbours 3 pixels away are all covered.
        for (int y = (int) r.top; y < r.bottom; y += 2)
            for (int x = (int) r.left; x < r.right; x += 2)
                if (covers(path, x - 3, y) && covers(path, x + 3, y) && covers(path, x, y - 3) && covers(path, x, y + 3)) return new int[]{x, y};
        throw new AssertionError("no area");
    }

    static boolean covers(Path path, float x, float y) {
        Region region = new Region();
        // The clip region spans -4000..4000 on both axes, so any area outside it counts as
        // uncovered. contains takes ints, so the point is truncated.
        region.setPath(path, new Region(-4000, -4000, 4000, 4000));
        return region.contains((int) x, (int) y);
    }

    static RectF bounds(Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }
}
