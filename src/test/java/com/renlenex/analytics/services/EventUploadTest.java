/*
 * Follows logged events and logged network requests through the analytics service to the loopback
 * collector. A logged event must be stored unsent, posted on flush and then cleared. When the
 * collector is down, or answers with anything but the exact OK reply, rows stay stored and the
 * send interval doubles. Every step hands queued intents to the service through deliver() and
 * polls with await, because storing and posting finish only after looper work.
 */
package com.renlenex.analytics.services;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlenex.analytics.PAanalytics;
import com.renlenex.analytics.data.NetRequest;
import com.renlenex.standin.LoopbackServers;

import garteto.analytics.Analytics;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: an event the app logs is stored, posted to the collector and marked sent; a failed post keeps it, and logged requests too. */
@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {
    @Rule
    public final ServiceHost host = new ServiceHost();

    @BeforeClass
    public static void servers() throws Exception {
        LoopbackServers.start();
    }

    @Test
    public void loggedEventIsStoredPostedAndMarkedSent() throws Exception {
        // The event is logged through the app-level Analytics API, which reaches the service only
        // through the intent that deliver() hands over.
        Analytics.logEvent(Analytics.APP_EXIT);
        host.deliver();
        ServiceHost.await(() -> host.unsent().contains("app_exit"));

        PAanalytics.INSTANCE.flushEvents();
        host.deliver();
        String batch = host.servers.batches.poll(10, SECONDS);
        assertTrue(batch, batch.contains("\"event_type\":\"app_exit\""));
        // Rows marked sent leave the unsent list, so an empty list shows the post succeeded.
        ServiceHost.await(() -> host.unsent().isEmpty());
    }

    @Test
    public void failedPostKeepsRowsAndBacksOff() throws Exception {
        // With the collector down, every post fails.
        host.servers.collectorDown = true;
        // Network monitoring is turned on so the logged request is stored at all.
        PAanalytics.INSTANCE.setNetworkMonitoringEnabled(true, false);
        // Both intervals are read before the failure, so the back-off check below compares against
        // them.
        long interval = host.service.eventsSendInterval, netInterval = host.service.networkSendInterval;
        Analytics.track(Analytics.UNDO);
        PAanalytics.INSTANCE.logRequest(new NetRequest(null, 120, "https://example.org/page"));
        host.deliver();
        ServiceHost.await(() -> host.unsent().contains("undo") && host.requested().contains("https://example.org/page"));

        // logged events and logged requests alike stay stored when their upload fails
        PAanalytics.INSTANCE.flushEvents();
        PAanalytics.INSTANCE.flushNetRequest();
        host.deliver();
        // Each interval must be exactly twice its earlier value, one doubling per failed upload.
        ServiceHost.await(() -> host.service.eventsSendInterval == 2 * interval && host.service.networkSendInterval == 2 * netInterval);
        assertTrue(host.unsent().contains("undo"));
        assertTrue(host.requested().contains("https://example.org/page"));
    }

    @Test
    public void onlyTheExactOkReplyMarksRowsSent() throws Exception {
        // This reply is counted as a failure: the batch reaches the collector, yet the interval
        // doubles and the row stays unsent.
        host.servers.collectorReply = "{\"status\":\"OK\"}";
        long interval = host.service.eventsSendInterval;
        Analytics.track(Analytics.REDO);
        host.deliver();
        ServiceHost.await(() -> host.unsent().contains("redo"));

        PAanalytics.INSTANCE.flushEvents();
        host.deliver();
        ServiceHost.await(() -> host.service.eventsSendInterval == 2 * interval);
        // Exactly one batch arrived, so no retry was posted before the check.
        assertEquals(1, host.servers.batches.size());
        assertTrue(host.unsent().contains("redo"));
    }
}
