/*
 * Request header model serialized by Gson, filled only through setters. Each field maps to a
 * snake_case JSON key through SerializedName. Fields that are never set stay null, and under
 * Gson's default settings null fields are left out of the JSON.
 */
package com.renlenex.analytics.services;

import com.google.gson.annotations.SerializedName;
import com.renlenex.analytics.Experiment;

import java.util.List;

public class Header {
    @SerializedName("session_id")
    private String sessionId;

    @SerializedName("device_id")
    private String deviceId;

    /**
     * Long rather than long, so an absent user can stay null.
     */
    @SerializedName("user_id")
    private Long userId;

    @SerializedName("timezone")
    private String timeZone;

    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("language_code")
    private String languageCode;

    @SerializedName("platform")
    private String platform;

    @SerializedName("version")
    private String version;

    @SerializedName("app")
    private String app;

    @SerializedName("market")
    private String market;

    /**
     * Experiments are nested objects serialized with their own Gson mapping; segments are plain
     * strings.
     */
    @SerializedName("experiments")
    private List<Experiment> experiments;

    @SerializedName("segments")
    private List<String> segments;

    @SerializedName("debug")
    private Boolean debug;

    @SerializedName("v")
    private String v;

    @SerializedName("advertising_id")
    private String advertId;

    public void setApp(String app) {
        this.app = app;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Takes a primitive that is boxed on assignment, so once this is called debug is never null.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExperiments(List<Experiment> experiments) {
        this.experiments = experiments;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSegments(List<String> segments) {
        this.segments = segments;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setV(String v) {
        this.v = v;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }
}
