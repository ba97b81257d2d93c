/*
 * Carries one analytics event for a session, copied from an AnalyticsEvent and serialized by Gson
 * under the keys event_type, data, timestamp and duration. A zero duration is kept as null, and
 * getDuration turns it back into zero. The event can also cross an Android Parcel, where its data
 * map travels as a JSON string made by the shared Gson from DefaultGsonBuilder.
 */
package com.renlenex.analytics.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.renlenex.analytics.event.AnalyticsEvent;
import com.renlenex.analytics.util.DefaultGsonBuilder;

import java.util.Map;

public final class Event implements Parcelable {

    /**
     * These two fields are transient, so they are not in the JSON, and the parcel methods do not
     * carry them, so a copy rebuilt from a parcel has id 0 and a null session id.
     */
    private transient int id;
    private transient String sessionId;

    @SerializedName("event_type")
    protected String eventId;

    @SerializedName("data")
    protected Map<String, Object> data;

    @SerializedName("timestamp")
    protected long timeStamp;

    @SerializedName("duration")
    protected Long duration;


    public Event() {   }

    public Event(String sessionId, AnalyticsEvent event) {
        this.sessionId = sessionId;
        this.eventId = event.getEventType();
        this.data = event.getParams();
        this.timeStamp = event.getTimeStamp();
        // A source duration of 0 leaves the field null, while 250 stores 250.
        if (event.getDuration() != 0) {
            this.duration = event.getDuration();
        }
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final int getId() {
        return id;
    }

    public final String getEventId() {
        return eventId;
    }

    public final long getTimeStamp() {
        return timeStamp;
    }
    //public operations -----------------------

    public final void setId(int id) {
        this.id = id;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final void setEventType(String eventType) {
        this.eventId = eventType;
    }

    public final void setData(Map<String, Object> data) {
        this.data = data;
    }

    public final Map<String, Object> getData() {
        return data;
    }

    public final void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public final void setDuration(Long duration) {
        // A zero argument is ignored rather than stored, so setDuration(5L) followed by
        // setDuration(0L) leaves 5.
        if (duration != 0) {
            this.duration = duration;
        }
    }

    // a zero duration is never stored, so an unset duration means zero
    public final long getDuration() {
        return duration != null ? duration : 0L;
    }


    //Parcelable -------------------------------------------------
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read back in this same order. writeValue lets a null
        // duration pass through.
        dest.writeString(this.eventId);
        dest.writeValue(this.duration);
        dest.writeLong(this.timeStamp);
        dest.writeString(DefaultGsonBuilder.getDefaultGson().toJson(this.data));
    }

    protected Event(Parcel in) {
        this.eventId = in.readString();
        this.duration = (Long) in.readValue(Long.class.getClassLoader());
        this.timeStamp = in.readLong();
        // Gson rebuilds Object values from generic JSON, so their runtime types may differ from
        // the ones first put in the map.
        this.data = DefaultGsonBuilder.getDefaultGson().fromJson(
                in.readString(),
                new TypeToken<Map<String, Object>>() {}.getType()
        );
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public final Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        public final Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
