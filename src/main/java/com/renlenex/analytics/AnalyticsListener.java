package com.renlenex.analytics;

import com.renlenex.analytics.data.Attribute;
import com.renlenex.analytics.data.NetRequest;
import com.renlenex.analytics.event.AnalyticsEvent;

/**
 * Interface for monitoring analytics events, requests and attributes.
 */
public interface AnalyticsListener {

    /**
     * Fires when a new event sent to queue.
     * @param event {@link AnalyticsEvent} object with all required event data.
     */
    void onEvent(AnalyticsEvent event);

    /**
     * Fires when a new attribute sent to queue.
     * @param attribute {@link Attribute} object with all required attribute data.
     */
    void onAttribute(Attribute attribute);

    /**
     * Fires when a new network request sent to queue.
     * @param netRequest {@link NetRequest} object with all required network request data.
     */
    void onRequest(NetRequest netRequest);
}
