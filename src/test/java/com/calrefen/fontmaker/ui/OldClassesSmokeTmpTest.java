package com.calrefen.fontmaker.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.calrefen.fontmaker.genui.GenericUIFragment;
import com.calrefen.fontmaker.sketch.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class OldClassesSmokeTmpTest {
    @Test
    public void screens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(20);
        activity.openFont("Smoke");
        settle(20);
        Fragment main = activity.getFragmentManager().findFragmentByTag("MainFragment");
        int id = main.getId();
        Bundle a = new Bundle();
        a.putString("fontPath", activity.fontPath); a.putString("langName", "English");
        GridFragment grid = new GridFragment(); grid.setArguments(a);
        show(activity, id, grid);
        System.out.println("GRID pages " + grid.gridPager.getAdapter().getCount() + " tables " + grid.gridPager.tableViews.length);
        show(activity, id, SharePreviewFragmentNew.newInstance(activity.fontPath, "ABC", "T", "au", "c", "English", "A"));
        Bundle p = new Bundle(); p.putString("fontPath", activity.fontPath); p.putString("letters", "ABC");
        PreviewFragment pf = new PreviewFragment(); pf.setArguments(p); show(activity, id, pf);
        Bundle s = new Bundle(); s.putString("title", "T"); s.putString("author", "A"); s.putString("contact", "");
        ShareFragment sf = new ShareFragment(); sf.setArguments(s); show(activity, id, sf);
        GenericUIFragment g = new GenericUIFragment(); show(activity, id, g);
        View simple = g.getView().findViewWithTag("Simple");
        System.out.println("simple " + simple);
        java.lang.reflect.Field f = GenericUIFragment.class.getDeclaredField("drawingView"); f.setAccessible(true);
        com.calrefen.fontmaker.sp.view.FDrawingView dv = (com.calrefen.fontmaker.sp.view.FDrawingView) f.get(g);
        dv.glyphPath.addRect(10, 10, 60, 80, android.graphics.Path.Direction.CW);
        System.out.println("export " + dv.exportSvgPath() + " size " + dv.getWidth() + "x" + dv.getHeight());
        g.onClick(simple);
        settle(20);
        android.graphics.RectF r = new android.graphics.RectF(); dv.glyphPath.computeBounds(r, true);
        System.out.println("after simplify " + r + " empty=" + dv.glyphPath.isEmpty());
    }

    static void show(MainActivity activity, int id, Fragment f) throws Exception {
        activity.getFragmentManager().beginTransaction().add(id, f, f.getClass().getSimpleName()).commitAllowingStateLoss();
        settle(20);
        System.out.println("SHOWN " + f.getClass().getSimpleName() + " view=" + (f.getView() != null));
    }

    static void settle(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
