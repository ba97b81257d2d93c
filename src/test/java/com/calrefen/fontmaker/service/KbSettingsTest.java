/*
 * Drives the keyboard's settings screen, KbSettings, through its steps while Robolectric changes
 * what the system reports about enabled and default input methods. The screen moves on from Next
 * taps and from a poll about every 500 ms. Each step therefore goes through next(), which taps,
 * sleeps past one poll and then idles the main looper so the poll's updates land. The second test
 * checks that the poll runs in a thread named Timer-… and that this thread ends when the activity
 * is recreated.
 */
package com.calrefen.fontmaker.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Job 3: the keyboard's settings entry walks the user through enabling and choosing the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class KbSettingsTest {

    @Test
    public void stepsFollowWhatTheSystemReports() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The keyboard as the system knows it, from the manifest and its input-method xml.
        InputMethodInfo keyboard = new InputMethodInfo(app, app.getPackageManager().queryIntentServices(
                new Intent("android.view.InputMethod"), PackageManager.GET_META_DATA).get(0));
        ActivityController<KbSettings> controller = Robolectric.buildActivity(KbSettings.class,
                new Intent().setClassName(app, keyboard.getSettingsActivity())).setup().windowFocusChanged(true);
        KbSettings settings = controller.get();
        assertEquals(View.VISIBLE, settings.shortcutText.getVisibility());

        next(settings);
        assertTrue(settings.stepNameText.getText().toString().startsWith("Enable"));
        next(settings);
        // The second tap opens the system's input method settings with startActivityForResult;
        // Robolectric records the intent instead of launching it.
        Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, opened.getAction());

        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
        next(null);
        assertTrue(settings.stepNameText.getText().toString().startsWith("Switch"));
        assertTrue(settings.step1Check.isChecked());
        next(settings);

        // The last state the poll looks for is the keyboard as default input method; the button
        // then reads Ok and step 3 is checked.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
        next(null);
        assertEquals("Ok", settings.nextButton.getText().toString());
        assertTrue(settings.step3Check.isChecked());
        next(settings);
        assertTrue(settings.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void recreatedScreenStopsTheOldOnesPolling() throws Exception {
        ActivityController<KbSettings> controller = Robolectric.buildActivity(KbSettings.class).setup().windowFocusChanged(true);
        // The threads alive before the tap are removed afterwards, leaving only the ones the tap
        // started. The Timer- prefix then isolates the poll, and exactly one must have started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        next(controller.get());
        Set<Thread> polling = new HashSet<>(Thread.getAllStackTraces().keySet());
        polling.removeAll(before);
        polling.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        assertEquals(1, polling.size());

        // Turning the phone recreates the screen; the old one's poll ends with it.
        controller.recreate();
        Thread poll = polling.iterator().next();
        // join waits at most 2000 ms, so a poll that outlives recreation fails the assert below
        // instead of hanging the test.
        poll.join(2000);
        assertFalse(poll.isAlive());
        controller.pause().stop().destroy();
    }

    /** Taps Next (if settings is given), then lets the 500 ms poll see the system's state. */
    private static void next(KbSettings settings) throws InterruptedException {
        if (settings != null) settings.nextButton.performClick();
        // 700 ms covers one 500 ms poll with room to spare; idling then runs work posted to the
        // main thread before the asserts.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
    }
}
