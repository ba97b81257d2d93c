/*
 * Gson model of one session payload: a Header plus lists of events and attributes, each under its
 * own JSON key and set through setters; fields left unset stay null.
 */
package com.renlenex.analytics.services;

import com.google.gson.annotations.SerializedName;
import com.renlenex.analytics.data.Attribute;
import com.renlenex.analytics.data.Event;

import java.util.List;

public class Session {
    @SerializedName("header")
    protected Header header;
    @SerializedName("events")
    protected List<Event> events;
    @SerializedName("attributes")
    protected List<Attribute> attributes;

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public void setHeader(Header header) {
        this.header = header;
    }
}
