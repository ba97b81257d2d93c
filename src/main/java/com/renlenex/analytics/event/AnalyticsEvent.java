/*
 * Holds one analytics event: a lowercased type name, a parameter map, and a duration and timestamp
 * that start at -1 to mean unset. Instances are passed as Parcelables. writeToParcel and the
 * Parcel constructor must handle fields in the same order, with the map carried as length-prefixed
 * JSON through the shared Gson instance.
 */
package com.renlenex.analytics.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renlenex.analytics.util.DefaultGsonBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent implements Parcelable {
    private Map<String, Object> params = new HashMap<>();
    private String eventType;
    private long duration;
    private long timeStamp;

    /**
     * @param eventType - event type
     */
    public AnalyticsEvent(String eventType) {
        // Lowercasing makes types that differ only in case equal; a null type stays null.
        this.eventType = eventType != null ? eventType.toLowerCase() : null;
        // -1 marks the timestamp as unset, and isTimeStampSet tests for exactly this value.
        timeStamp = -1L;
        duration = -1L;
    }

    public AnalyticsEvent(Parcel in) {
        this.eventType = in.readString();
        this.duration = in.readLong();
        this.timeStamp=in.readLong();
        // The int read first is the byte count that writeToParcel wrote; readByteArray needs the
        // array to be exactly that length.
        byte[] bytes = new byte[in.readInt()];
        in.readByteArray(bytes);
        String representation = new String(bytes);
        Type mapType = new TypeToken<HashMap<String,Object>>(){}.getType();
        this.params = DefaultGsonBuilder.getDefaultGson().fromJson(representation, mapType);


    }

    public static final Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(Parcel in) {
            return new AnalyticsEvent(in);
        }

        @Override
        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };

    public void addParam(String key, Object value) {
        // Empty keys and null values are dropped without notice, so this method never adds a null
        // entry.
        if (!TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isTimeStampSet() {
        return timeStamp != -1L;
    }

    /**
     * Returns the map itself, so changes made by callers alter this event and what it parcels.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public AnalyticsEvent setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public final String getEventType() {
        return this.eventType;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.eventType);
        parcel.writeLong(this.duration);
        parcel.writeLong(this.timeStamp);
        // params are written as length-prefixed JSON bytes
        byte[] bytes = DefaultGsonBuilder.getDefaultGson().toJson(params).getBytes();
        parcel.writeInt(bytes.length);
        parcel.writeByteArray(bytes);
    }
}
