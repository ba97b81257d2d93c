/*
 * A JUnit rule that runs the analytics service for one test. Before the test, it starts the
 * servers, clears their records and creates the service. Tests call deliver() to forward the
 * intents the app queued, unsent() and requested() to read the service's database, and await() to
 * poll. After the test, it waits for any upload in flight before destroying the service, so a late
 * reply is not handled by a destroyed service.
 */
package com.renlenex.analytics.services;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renlenex.analytics.data.Event;
import com.renlenex.analytics.data.NetRequest;
import com.renlenex.standin.LoopbackServers;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs PAanalyticsService around each test (a rule) as Android would: the intents the app starts it
 * with are handed to its onStartCommand. The servers are the loopback stand-in.
 */
public final class ServiceHost extends ExternalResource {
    public LoopbackServers servers;
    public PAanalyticsService service;
    private ServiceController<PAanalyticsService> controller;

    @Override
    protected void before() throws IOException {
        servers = LoopbackServers.start();
        // clear() drops records left in the servers by earlier tests, so batch counts and polls
        // see only this test's traffic.
        servers.clear();
        // The service is only created; its onStartCommand runs only when deliver() or a test calls
        // it.
        controller = Robolectric.buildService(PAanalyticsService.class).create();
        service = controller.get();
    }

    /** Hands the service every intent the app has started it with so far. */
    public void deliver() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each getNextStartedService call takes one intent off the queue, and the loop stops at
        // null. Intents queued while handling earlier ones are picked up in the same call.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Event types of the stored events that are not sent yet. */
    public List<String> unsent() {
        List<String> types = new ArrayList<>();
        for (Event event : service.eventDb.getAllEvents(null, false, true)) {
            types.add(event.getEventId());
        }
        return types;
    }

    /** URLs of the stored network requests that are not sent yet. */
    public List<String> requested() {
        List<String> urls = new ArrayList<>();
        for (NetRequest request : service.eventDb.getAllNetRequests(null)) {
            urls.add(request.getRequestURL());
        }
        return urls;
    }

    /** Destroys the service once its upload in flight, if any, has come back. */
    @Override
    protected void after() {
        try {
            // after() cannot throw checked exceptions, so a timeout or interruption here is
            // rethrown as an AssertionError.
            await(() -> !service.sending);
            Thread.sleep(100);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        controller.destroy();
    }

    /** Waits up to 10 s for condition, letting the main looper run meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked first, so a true one returns at once. Otherwise each round runs
        // due main-looper tasks, then sleeps 20 ms, until 10 s have passed since the call.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
