/*
 * Opens the analytics settings activity, flips its two switches, and checks that the analytics
 * singleton's flags follow. It then confirms the reset dialog and checks that the flags and
 * switches are back to their starting values, with network monitoring on. The loopback servers are
 * started once for the class, before any activity is built.
 */
package com.renlenex.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.palabs.fonty.R;
import com.renlenex.standin.LoopbackServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 3: the analytics settings screen's switches and reset. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSettingsActivityTest {
    @BeforeClass
    public static void servers() throws Exception {
        LoopbackServers.start();
    }

    @Test
    public void switchesSetFlagsResetRestoresDefaults() throws Exception {
        AnalyticsSettingsActivity activity = Robolectric.buildActivity(AnalyticsSettingsActivity.class).setup().get();
        // Each click toggles a switch. The asserts show that analytics starts enabled and direct
        // send starts off.
        activity.enableAnalytics.performClick();
        activity.directSendMode.performClick();
        assertFalse(PAanalytics.INSTANCE.isAnalyticsEnabled());
        assertTrue(PAanalytics.INSTANCE.isDirectSendMode());

        activity.findViewById(R.id.reset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the work the reset's OK button posts finish before the flags are
        // read.
        ShadowLooper.idleMainLooper();
        // Both the singleton and the switch must agree after the reset, so a switch not refreshed
        // from the flags fails too.
        assertTrue(PAanalytics.INSTANCE.isAnalyticsEnabled() && activity.enableAnalytics.isChecked());
        assertFalse(PAanalytics.INSTANCE.isDirectSendMode() || activity.directSendMode.isChecked());
        assertTrue(PAanalytics.INSTANCE.isNetworkMonitoringEnabled());
    }
}
