/*
 * Runs the analytics service under ServiceHost against the loopback servers. The first test stores
 * events and an attribute under two session ids, asks for a flush, and parses the batch the
 * collector received to check that each session gets one entry. The second test sets the session
 * timeout with a start intent, then moves an activity to the background and back. It checks
 * whether the session id stored in preferences changes.
 */
package com.renlenex.analytics.services;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlenex.analytics.PAanalytics;
import com.renlenex.analytics.data.Attribute;
import com.renlenex.analytics.data.Event;
import com.renlenex.analytics.event.AnalyticsEvent;
import com.renlenex.standin.LoopbackServers;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** Rules of the upload: one batch entry per session; a new session after the timeout away. */
@RunWith(RobolectricTestRunner.class)
public class BatchRulesTest {
    @Rule
    public final ServiceHost host = new ServiceHost();

    @BeforeClass
    public static void servers() throws Exception {
        LoopbackServers.start();
    }

    @Test
    public void batchGroupsEventsAndAttributesBySession() throws Exception {
        // Events are stored interleaved across sessions, s1, s2, then s1, so grouping must collect
        // "a" and "c" under s1 even with "b" between them.
        host.service.eventDb.addEvent(new Event("s1", stamped("a")));
        host.service.eventDb.addEvent(new Event("s2", stamped("b")));
        host.service.eventDb.addEvent(new Event("s1", stamped("c")));
        host.service.eventDb.addAttribute(new Attribute("s2", "plan", null, "pro"));

        PAanalytics.INSTANCE.flushEvents();
        // flushEvents only queues an intent; deliver() hands it to the service, which then posts
        // the batch.
        host.deliver();
        // poll waits up to 10 s for the posted body. It returns null if nothing arrived, and
        // parsing null then fails the test.
        JsonArray batch = JsonParser.parseString(host.servers.batches.poll(10, SECONDS)).getAsJsonArray();
        Map<String, String> bySession = new HashMap<>();
        for (JsonElement entry : batch) {
            JsonObject session = entry.getAsJsonObject();
            StringBuilder types = new StringBuilder();
            for (JsonElement event : session.getAsJsonArray("events")) {
                // For each entry, event types are joined with spaces and the first attribute's
                // name is added. trim drops the trailing space for an entry with no attributes, so
                // s1 gives "a c ", which becomes "a c".
                types.append(event.getAsJsonObject().get("event_type").getAsString()).append(' ');
            }
            if (session.has("attributes")) {
                types.append(session.getAsJsonArray("attributes").get(0).getAsJsonObject().get("name").getAsString());
            }
            // Entries are keyed by their header's session_id, so the assertions do not depend on
            // the order of entries in the batch.
            bySession.put(session.getAsJsonObject("header").get("session_id").getAsString(), types.toString().trim());
        }
        assertEquals("a c", bySession.get("s1"));
        assertEquals("b plan", bySession.get("s2"));
    }

    @Test
    public void newSessionOnlyAfterTheTimeoutAway() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.renlenex.analytics", Context.MODE_PRIVATE);
        // A 60 s timeout is far longer than the immediate background and foreground cycle below,
        // so the session id must not change.
        timeout(60000);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        String first = prefs.getString("session_id", null);
        activity.pause().stop().restart().resume();
        host.deliver();
        assertEquals(first, prefs.getString("session_id", null));

        timeout(1);
        // The timeout is now 1 ms. The leave is delivered before the 10 ms sleep, so the time away
        // is longer than the timeout when the activity resumes.
        activity.pause().stop();
        host.deliver();
        SystemClock.sleep(10);
        activity.restart().resume();
        host.deliver();
        assertNotEquals(first, prefs.getString("session_id", null));
    }

    private void timeout(int millis) {
        // The timeout goes to the service as a start intent with the value as an extra, in
        // milliseconds; the flags are 0 and the start id is 1.
        host.service.onStartCommand(new Intent("renlenex.analytics.session.timeout.action")
                .putExtra("session_timeout", millis), 0, 1);
    }

    private static AnalyticsEvent stamped(String type) {
        AnalyticsEvent event = new AnalyticsEvent(type);
        event.setTimeStamp(System.currentTimeMillis());
        return event;
    }
}
