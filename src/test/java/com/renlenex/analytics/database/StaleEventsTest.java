/*
 * Stores one event six days old and one four days old, closes the helper, and gets it again. Only
 * the four-day-old event is read back, so the five-day cut on open falls between the two.
 */
package com.renlenex.analytics.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renlenex.analytics.data.Event;
import com.renlenex.analytics.event.AnalyticsEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Events older than five days are dropped when the database is opened. */
@RunWith(RobolectricTestRunner.class)
public class StaleEventsTest {
    @Test
    public void eventsOlderThanFiveDaysGoOnOpen() {
        Context context = RuntimeEnvironment.getApplication();
        AnalyticsDatabaseHelper db = AnalyticsDatabaseHelper.getInstance(context);
        // The L makes the day arithmetic long. Six days is 518,400,000 ms and four days is
        // 345,600,000 ms.
        db.addEvent(new Event("s", at("old", System.currentTimeMillis() - 6L * 24 * 3600 * 1000)));
        db.addEvent(new Event("s", at("recent", System.currentTimeMillis() - 4L * 24 * 3600 * 1000)));
        // Closing here makes the next getInstance call open the database again, which is when old
        // events are dropped.
        db.closeDb();

        db = AnalyticsDatabaseHelper.getInstance(context);
        List<Event> events = db.getAllEvents(null, true, true);
        db.closeDb();
        assertEquals(1, events.size());
        // Events are matched by the type given to at(), which getEventId returns.
        assertEquals("recent", events.get(0).getEventId());
    }

    /**
     * Builds an event of the given type with its timestamp moved to the given time in
     * milliseconds.
     */
    private static AnalyticsEvent at(String type, long time) {
        AnalyticsEvent event = new AnalyticsEvent(type);
        event.setTimeStamp(time);
        return event;
    }
}
