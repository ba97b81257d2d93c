package com.calrefen.fontmaker.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.RectF;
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
    static void until(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        if (!c.getAsBoolean()) throw new AssertionError("timeout");
    }
    static void settle() throws Exception { for (int i = 0; i < 10; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);} }

    static void stroke(View v, float x0, float y0, float x1, float y1) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y1, 0));
        settle();
    }

    @Test
    public void explore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> a.jsBridge.windowLoaded);
        a.findViewById(R.id.new_btn).performClick();
        ShadowLooper.idleMainLooper();
        NewFragment nf = (NewFragment) a.getFragmentManager().findFragmentByTag("NEW");
        ((EditText) nf.getView().findViewById(R.id.author_edit_text)).setText("Ann Lee");
        nf.getView().findViewById(R.id.ok_button).performClick();
        until(() -> a.getFragmentManager().findFragmentByTag("Editor") != null);
        EditorFragment ed = (EditorFragment) a.getFragmentManager().findFragmentByTag("Editor");
        until(() -> ed.fontEditor != null && a.fontEditor.isReady());
        settle();
        View dv = ed.drawingView;
        System.out.println("glyph " + ed.glyphIndex + " dv " + dv.getWidth() + "x" + dv.getHeight() + " n=" + ed.fontEditor.getGlyphNumber());
        stroke(dv, 100, 100, 400, 400);
        RectF b = new RectF(); ed.drawingView.glyphPath.computeBounds(b, true);
        System.out.println("after stroke bounds " + b + " hist " + ed.drawingView.history.size() + " undo enabled " + ed.getView().findViewWithTag("undo_btn").isEnabled());
        ed.getView().findViewWithTag("next_glyph").performClick();
        settle();
        System.out.println("glyph now " + ed.glyphIndex + " empty " + ed.drawingView.glyphPath.isEmpty());
        ed.getView().findViewWithTag("previous_glyph").performClick();
        settle();
        ed.drawingView.glyphPath.computeBounds(b, true);
        System.out.println("back glyph " + ed.glyphIndex + " bounds " + b);
    }
}
