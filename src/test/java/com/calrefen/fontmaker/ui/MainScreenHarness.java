package com.calrefen.fontmaker.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        until(() -> activity.jsBridge.windowLoaded);
    }

    @After
    public void closeApp() {
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    MainFragment main() {
        return (MainFragment) activity.getFragmentManager().findFragmentByTag("MainFragment");
    }

    /** The user makes a font with New (title, author), and comes back from the editor with Back. */
    void newSketch(String title, String author) throws Exception {
        activity.findViewById(R.id.new_btn).performClick();
        settle();
        View form = activity.getFragmentManager().findFragmentByTag("NEW").getView();
        type(form, R.id.title_edit_text, title);
        type(form, R.id.author_edit_text, author);
        long t = System.currentTimeMillis();
        form.findViewById(R.id.ok_button).performClick();
        until(() -> activity.getFragmentManager().findFragmentByTag("Editor") != null && activity.fontEditor.isReady());
        System.out.println("ready " + (System.currentTimeMillis() - t));
        settle();
        System.out.println("settled " + (System.currentTimeMillis() - t));
        activity.onBackPressed();
        until(() -> activity.getFragmentManager().getBackStackEntryCount() == 1);
        settle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Lets posted work (a second of the main looper) and background tasks run. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
