package com.calrefen.fontmaker.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.calrefen.fontmaker.sketch.MainActivity;
import com.palabs.fonty.R;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    static void until(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        if (!c.getAsBoolean()) throw new AssertionError("timeout");
    }

    @Test
    public void explore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> a.jsBridge.windowLoaded);
        System.out.println("loaded");
        a.findViewById(R.id.new_btn).performClick();
        ShadowLooper.idleMainLooper();
        NewFragment nf = (NewFragment) a.getFragmentManager().findFragmentByTag("NEW");
        View v = nf.getView();
        ((EditText) v.findViewById(R.id.author_edit_text)).setText("Ann Lee");
        System.out.println("title " + ((EditText) v.findViewById(R.id.title_edit_text)).getText());
        v.findViewById(R.id.ok_button).performClick();
        until(() -> a.getFragmentManager().findFragmentByTag("Editor") != null);
        until(() -> a.fontEditor.isReady());
        Fragment ed = a.getFragmentManager().findFragmentByTag("Editor");
        System.out.println("editor " + ed + " visible=" + ed.isVisible());
        Thread.sleep(300); ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        a.onBackPressed();
        until(() -> a.getFragmentManager().getBackStackEntryCount() == 1);
        Thread.sleep(300); ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("sketches " + Arrays.toString(new File(a.sketchesDir).list()));
        MainFragment mf = (MainFragment) a.getFragmentManager().findFragmentByTag("MainFragment");
        System.out.println("cards " + mf.adapter.fonts.size() + " rv children " + mf.previewRecycler.getChildCount());
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        System.out.println("finishing " + a.isFinishing());
    }
}
