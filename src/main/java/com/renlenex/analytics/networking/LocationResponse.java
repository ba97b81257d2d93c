/*
 * Gson maps only the "location" object of the response; getLocation returns null when the response
 * has none.
 */
package com.renlenex.analytics.networking;

import com.google.gson.annotations.SerializedName;

/**
 * The location service's answer: {"status": "success", "location": {"country_code": ...}}.
 */
public class LocationResponse {
    @SerializedName("location")
    private Location location;

    public Location getLocation() {
        return location;
    }
}
