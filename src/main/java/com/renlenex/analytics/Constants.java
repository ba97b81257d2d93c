/*
 * Holds shared string keys: the names of default attributes and default events, a host fragment
 * that both interceptors look for in request URLs, and the header names they add or read.
 */
package com.renlenex.analytics;

public final class Constants {

    public static final String DEFAULT_ATTRIBUTE_INSTALL_DATE = "install_date";
    public static final String DEFAULT_ATTRIBUTE_LATEST_UPDATE_DATE = "latest_update_date";
    public static final String DEFAULT_ATTRIBUTE_VERSION = "version";
    public static final String DEFAULT_ATTRIBUTE_OS_VERSION = "os_version";
    public static final String DEFAULT_ATTRIBUTE_DEVICE_MODEL = "device_model";
    public static final String DEFAULT_ATTRIBUTE_DEVICE_ID = "device_id";
    public static final String DEFAULT_ATTRIBUTE_PLATFORM = "platform";
    public static final String DEFAULT_ATTRIBUTE_TIMEZONE = "timezone";
    public static final String DEFAULT_ATTRIBUTE_DPI = "dpi";
    public static final String DEFAULT_ATTRIBUTE_SCREEN_RESOLUTION_Y = "screen_resolution_y";
    public static final String DEFAULT_ATTRIBUTE_SCREEN_RESOLUTION_X = "screen_resolution_x";
    public static final String DEFAULT_ATTRIBUTE_MANUFACTURER = "manufacturer";
    public static final String DEFAULT_ATTRIBUTE_COUNTRY_CODE = "country_code";
    public static final String DEFAULT_ATTRIBUTE_LANGUAGE_CODE = "language_code";
    public static final String DEFAULT_ATTRIBUTE_APP = "app";
    public static final String DEFAULT_ATTRIBUTE_ADVERTISING_ID = "advertising_id";
    public static final String DEFAULT_ATTRIBUTE_APP_VERSION = "app_version";
    public static final String DEFAULT_ATTRIBUTE_PLAY_SERVICES_STATE = "play_services_state";
    /**
     * Names of the default app lifecycle events: open, update and install.
     */
    public static final String DEFAULT_EVENT_APP_OPEN = "app_open";
    public static final String DEFAULT_EVENT_APP_UPDATE = "app_update";
    public static final String DEFAULT_EVENT_APP_INSTALL = "app_install";

    /**
     * AnalyticsInterceptor and OkHttpNetworkPerformanceInterceptor match this with String.contains
     * against the whole request URL. Changing it changes which requests get the install-date and
     * Ray-Id headers.
     */
    public static final String URL_RENLENEX_COM = "service.example";
    public static final String HEADER_INSTALL_DATE = "install-date";
    /**
     * Ray-Id carries a random UUID for each request to a matching host. Content-Type is only read
     * from responses, never added.
     */
    public static final String HEADER_RAY_ID = "Ray-Id";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";

}
