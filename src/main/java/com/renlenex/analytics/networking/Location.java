/*
 * Gson-bound holder of the device's country code, read from "country_code"; it stays null when the
 * field is absent.
 */
package com.renlenex.analytics.networking;

import com.google.gson.annotations.SerializedName;

/**
 * Where the location service places the device.
 */
public class Location {
    @SerializedName("country_code")
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}
