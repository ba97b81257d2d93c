/*
 * Checks what starting the application does under Robolectric: which application class runs, the
 * analytics init service it starts, and the settings it fetches from local loopback servers. The
 * BeforeClass hook starts those servers with their records cleared and resets SettingsClient's
 * singleton, so this test's requests reach them.
 */
package com.calrefen.fontmaker.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.renlenex.analytics.PAanalytics;
import com.renlenex.analytics.services.ServiceHost;
import com.renlenex.standin.LoopbackServers;

import garteto.settings.AppSettings;
import garteto.settings.SettingsClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Job 1: the app starts through its application class; analytics initialises and the settings are stored. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void servers() throws Exception {
        LoopbackServers.start().clear();
        // SettingsClient keeps the host it was first built with, and earlier tests in this JVM may have built it.
        Field client = SettingsClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        // Setting the static instance field to null makes the next use build a new client.
        client.set(null, null);
    }

    @Test
    public void startInitialisesAnalyticsAndStoresSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PABaseApplication);
        // The first service the application started must be the analytics init, carrying the
        // google market extra.
        Intent init = shadowOf(app).getNextStartedService();
        assertEquals("renlenex.analytics.service.init.action", init.getAction());
        assertEquals("google", init.getStringExtra("market"));
        assertTrue(PAanalytics.INSTANCE.isAnalyticsEnabled());

        // The settings arrive asynchronously; await holds until the stored config's version is 2.
        ServiceHost.await(() -> AppSettings.getInstance().config.version == 2);
        assertEquals("Photo editor", AppSettings.getInstance().config.crossPromotionItems.get(0).title);
        // The recorded request line shows the settings were asked for with the package, market and
        // startup flag.
        assertTrue(LoopbackServers.start().requests.contains(
                "GET /settings?app=com.palabs.fonty&market=google&onAppStartup=true"));
    }
}
