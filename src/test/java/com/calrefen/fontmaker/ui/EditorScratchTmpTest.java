package com.calrefen.fontmaker.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.calrefen.fontmaker.sketch.MainActivity;
import com.palabs.fonty.R;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScratchTmpTest {
    MainActivity a; EditorFragment ed;
    static void until(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        if (!c.getAsBoolean()) throw new AssertionError("timeout");
    }
    static void settle() throws Exception { for (int i = 0; i < 10; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);} }

    void touch(View v, int action, float x, float y, long down) {
        int[] l = new int[2]; v.getLocationInWindow(l);
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, l[0] + x, l[1] + y, 0);
        a.getWindow().getDecorView().dispatchTouchEvent(e);
    }
    void drag(View v, float x0, float y0, float x1, float y1) throws Exception {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x0, y0, t);
        for (int i = 1; i <= 10; i++) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, t); }
        touch(v, MotionEvent.ACTION_UP, x1, y1, t);
        settle();
    }
    void tap(String tag) throws Exception { View b = ed.getView().findViewWithTag(tag); System.out.println("tap " + tag + " enabled=" + b.isEnabled()); b.performClick(); settle(); }
    String b(Path p) { RectF r = new RectF(); p.computeBounds(r, true); return r.toShortString() + (p.isEmpty() ? " EMPTY" : ""); }
    boolean has(Path p, int x, int y) { Region r = new Region(); r.setPath(p, new Region(0, 0, 2000, 2000)); return r.contains(x, y); }

    void shot(String f) throws Exception {
        View root = a.getWindow().getDecorView();
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bm));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void explore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> a.jsBridge.windowLoaded);
        a.findViewById(R.id.new_btn).performClick();
        ShadowLooper.idleMainLooper();
        NewFragment nf = (NewFragment) a.getFragmentManager().findFragmentByTag("NEW");
        ((EditText) nf.getView().findViewById(R.id.author_edit_text)).setText("Ann Lee");
        nf.getView().findViewById(R.id.ok_button).performClick();
        until(() -> a.getFragmentManager().findFragmentByTag("Editor") != null);
        ed = (EditorFragment) a.getFragmentManager().findFragmentByTag("Editor");
        until(() -> ed.glyphGrid.glyphSelection != null && ed.glyphGrid.glyphSelection.glyphAdapter != null
                && ed.glyphGrid.glyphSelection.glyphAdapter.renderTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        settle();
        System.out.println("grid h " + ed.glyphGrid.getHeight() + " strip " + ed.glyphGrid.glyphSelection.getHeight());
        shot("/tmp/editor-shot2.png");
    }
}
