package com.calrefen.fontmaker.sketch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.graphics.Path;
import android.widget.EditText;

import com.calrefen.fontmaker.ui.MainFragment;
import com.palabs.fonty.R;

import org.apache.batik.svggen.font.Glyph;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the job tests do as a user does, from the launcher's start (the README's start command). */
final class AppDriver {
    private AppDriver() {
    }

    /** The launcher activity, started with the storage grant a first start asks for, its page loaded. */
    static MainActivity start() {
        // Statics an earlier test in this JVM left as a new process would not have them: the
        // clicks its New form turned off, the sketch names it read.
        MainFragment.enableClicks();
        FontEditorJS.nameList.clear();
        // Frames come at each vsync as on a device, not all at once: the open wizard's language
        // page lays itself out again on every global layout.
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity app = started.get();
        settleUntil(() -> app.jsBridge.windowLoaded);
        return app;
    }

    /** The activity start() started last. */
    private static ActivityController<MainActivity> started;

    /** The app is closed: its views leave the event bus, as a later test's app expects. */
    static void close() {
        started.pause().stop().destroy();
    }

    /** Lets background threads work and the main looper run what they post, until done (at most 2 minutes). */
    static void settleUntil(BooleanSupplier done) {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The main screen's New, the form filled in, OK; returns once the editor is ready. */
    static FontEditorJS newFont(MainActivity app, String title, String author, String contact) {
        app.findViewById(R.id.new_btn).performClick();
        settleUntil(() -> app.getFragmentManager().findFragmentByTag("NEW") != null);
        Fragment form = app.getFragmentManager().findFragmentByTag("NEW");
        ((EditText) form.getView().findViewById(R.id.title_edit_text)).setText(title);
        ((EditText) form.getView().findViewById(R.id.author_edit_text)).setText(author);
        ((EditText) form.getView().findViewById(R.id.contact_edit_text)).setText(contact);
        form.getView().findViewById(R.id.ok_button).performClick();
        settleUntil(() -> app.fontEditor != null && app.fontEditor.isReady());
        return app.fontEditor;
    }

    /** The editor's index of the glyph for codePoint in the current language, or -1. */
    static int indexOf(FontEditorJS editor, int codePoint) {
        for (int i = 0; i < editor.getGlyphNumber(); i++) {
            if (editor.getCodePoint(i) == codePoint) return i;
        }
        return -1;
    }

    /**
     * Draws a closed outline through the points (font units, y up) on the editor's canvas and saves
     * it into the model as the drawing view does; the editor marks the font changed.
     */
    static Glyph draw(FontEditorJS editor, int index, int[][] points) {
        float k = editor.glyphSize / editor.upem;
        Path pen = new Path();
        for (int[] p : points) {
            float x = editor.glyphOrigin + p[0] * k, y = editor.glyphBaseline - p[1] * k;
            if (pen.isEmpty()) pen.moveTo(x, y); else pen.lineTo(x, y);
        }
        pen.close();
        PathHolder holder = new PathHolder();
        holder.path = pen;
        editor.saveGlyphSketch(index, holder);
        editor.setChanged(true);
        return editor.getGlyph(index);
    }
}
