package com.calrefen.fontmaker.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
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

/** Shared start of the main-screen tests: the app starts on its main screen, with the font page loaded. */
abstract class MainScreenHarness {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // Frames come at each vsync as on a device, not all at once: the language page lays
        // itself out again on every global layout.
        ShadowChoreographer.setPaused(true);
        // A new process: no sketch names read yet.
        FontEditorJS.getNameList().clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        until(() -> activity.jsBridge.windowLoaded);
    }

    /** The app is closed and started again, on the files it left. */
    void restart() throws Exception {
        closeApp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        until(() -> activity.jsBridge.windowLoaded && !main().adapter.loading);
        settle();
    }

    @After
    public void closeApp() {
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    MainFragment main() {
        return (MainFragment) activity.getFragmentManager().findFragmentByTag("MainFragment");
    }

    /** The cards' titles, top to bottom. */
    List<String> cards() {
        RecyclerView list = main().previewRecycler;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.font_title)).getText().toString());
        return titles;
    }

    View card(int i) {
        return main().previewRecycler.getChildAt(i);
    }

    /** The user makes a font with New (title, author), and comes back from the editor with Back. */
    void newSketch(String title, String author) throws Exception {
        tap(activity.findViewById(R.id.new_btn));
        View form = activity.getFragmentManager().findFragmentByTag("NEW").getView();
        type(form, R.id.title_edit_text, title);
        type(form, R.id.author_edit_text, author);
        look();
        tap(form.findViewById(R.id.ok_button));
        awaitEditor();
        activity.onBackPressed();
        until(() -> activity.getFragmentManager().getBackStackEntryCount() == 1);
        settle();
    }

    void awaitEditor() throws Exception {
        until(() -> activity.getFragmentManager().findFragmentByTag("Editor") != null && activity.fontEditor.isReady());
        settle();
    }

    /** A tap: only an enabled view takes it. */
    static void tap(View view) throws Exception {
        assertTrue("enabled", view.isEnabled());
        view.performClick();
        settle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static CharSequence error(View root, int id) {
        return ((EditText) root.findViewById(id)).getError();
    }

    /** The texts shown under root. */
    static String texts(View view) {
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

    static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The user looks at the screen: the main screen opens no new screen within a second (of real time) of the last. */
    static void look() throws InterruptedException {
        Thread.sleep(1000);
    }

    /** Lets posted work (a second of the main looper) and background tasks run. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
