package com.renlenex.analytics;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.palabs.fonty.R;
import com.renlenex.analytics.services.ServiceHost;
import com.renlenex.standin.LoopbackServers;

import garteto.analytics.Analytics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 3: the analytics settings screen's switches, flush and reset. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSettingsActivityTest {
    private ServiceHost host;

    @BeforeClass
    public static void servers() throws Exception {
        LoopbackServers.start();
    }

    @Before
    public void setUp() throws Exception {
        host = new ServiceHost();
    }

    @After
    public void tearDown() throws Exception {
        host.destroy();
    }

    @Test
    public void flushSendsSwitchesSetFlagsResetRestoresDefaults() throws Exception {
        AnalyticsSettingsActivity activity = Robolectric.buildActivity(AnalyticsSettingsActivity.class).setup().get();
        Analytics.track(Analytics.SHARE_FONT);
        host.deliver();
        ServiceHost.await(() -> host.unsent().contains("share_font"));
        activity.findViewById(R.id.events_flush_button).performClick();
        host.deliver();
        assertNotNull(host.servers.batches.poll(10, SECONDS));

        activity.enableAnalytics.performClick();
        activity.directSendMode.performClick();
        assertFalse(PAanalytics.INSTANCE.isAnalyticsEnabled());
        assertTrue(PAanalytics.INSTANCE.isDirectSendMode());

        activity.findViewById(R.id.reset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PAanalytics.INSTANCE.isAnalyticsEnabled() && activity.enableAnalytics.isChecked());
        assertFalse(PAanalytics.INSTANCE.isDirectSendMode() || activity.directSendMode.isChecked());
        assertTrue(PAanalytics.INSTANCE.isNetworkMonitoringEnabled());
    }
}
