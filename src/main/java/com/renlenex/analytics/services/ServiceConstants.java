/*
 * Non-instantiable holder of constants the analytics services share: default endpoints,
 * configuration keys, action strings, SharedPreferences keys and time values. Changing a
 * preference key's value makes anything stored under the old key unreachable.
 */
package com.renlenex.analytics.services;

public final class ServiceConstants {

    private ServiceConstants() {
    }

    /**
     * Name of the SharedPreferences file; AdvertisingIdTask opens it in private mode.
     */
    public static final String ANALYTICS_SHARED_PREFERENCES_KEY = "com.renlenex.analytics";
    /**
     * The base URL ends with a slash, while the net-requests URL does not.
     */
    public static final String DEFAULT_ANALYTICS_URL = "https://analytics.example/";
    public static final String DEFAULT_ANALYTICS_NET_URL ="https://analytics.example/requests";
    public static final String DEFAULT_LOCATION_URL = "https://api.example/location";

    /**
     * Configuration key names; is_enabled and net_monitoring_enabled are distinct keys.
     */
    public static final String MONITORING_ENABLED = "is_enabled";
    public static final String SEND_INTERVAL = "send_interval";
    public static final String ANALYTICS_URL = "analytics_url";
    public static final String NET_MONITORING_ENDPOINT_URL = "net_monitoring_endpoint_url";
    public static final String NET_MONITORING_ENABLED = "net_monitoring_enabled";
    public static final String SESSION_TIMEOUT = "session_timeout";
    public static final String EXPERIMENTS = "experiments";
    public static final String SEGMENTS = "segments";
    public static final String USER_ID = "user_id";
    public static final String MARKET = "market";
    public static final String ANALYTICS_EVENT = "analytics_event";
    public static final String NETWORK_REQUEST = "network_request";
    public static final String ATTRIBUTE = "attribute";
    /**
     * The stored string values, not the constant names, are what gets written and matched, so
     * renaming a constant is harmless but editing its value is not.
     */
    public static final String FLUSH_NET_REQUESTS = "flash_net_requests";
    public static final String FLUSH_EVENTS = "flash_events";
    public static final String DIRECT_SEND_MODE = "direct_send";
    public static final String DEBUG_MODE = "debug_mode";
    public static final String APP_STARTED = "app_started";
    public static final String APP_STOPPED = "app_stopped";
    /**
     * Milliseconds: 15 * 1000 = 15000, that is 15 seconds.
     */
    public static final long SESSION_DEFAULT_TIMEOUT = 15 * 1000;
    /**
     * Milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    public static final long HALF_HOUR = 30 * 60 * 1000;
    public static final String PLATFORM = "android";

    /**
     * Every action string starts with renlenex.analytics and ends in .action. Each names one
     * operation, such as setting an endpoint, logging an event or updating the user.
     */
    public static final String SET_PA_ANALYTICS_ENDPOINT_ACTION = "renlenex.analytics.endpoint.action";
    public static final String SET_PA_ANALYTICS_NET_MONITORING_ENDPOINT_ACTION = "renlenex.analytics.netrequest.endpoint.action";
    public static final String SET_PA_ANALYTICS_SEND_INTERVAL_ACTION = "renlenex.analytics.send.interval.action";
    public static final String SET_DEBUG_MODE_ACTION = "renlenex.analytics.debug.mode.action";
    public static final String SET_PA_NET_MONITORING_ENABLED_ACTION = "renlenex.analytics.netrequest.enabled.action";
    public static final String SET_PA_ANALYTICS_ENABLED_ACTION = "renlenex.analytics.enabled.action";
    public static final String SET_DIRECT_SEND_MODE_ACTION = "renlenex.analytics.direct.send.action";
    public static final String SET_PA_ANALYTICS_SERVICE_INIT_ACTION = "renlenex.analytics.service.init.action";
    public static final String LOG_EVENT_ACTION = "renlenex.analytics.log.event.action";
    public static final String LOG_REQUEST_ACTION = "renlenex.analytics.log.request.action";
    public static final String LOG_ATTRIBUTE_ACTION = "renlenex.analytics.log.attribute.action";
    public static final String SET_PA_SESSION_TIME_OUT_ACTION = "renlenex.analytics.session.timeout.action";
    public static final String UPDATE_USER_ACTION = "renlenex.analytics.update.user.action";
    public static final String UPDATE_EXPERIMENTS_ACTION = "renlenex.analytics.update.experiments.action";
    public static final String UPDATE_SEGMENT_ACTION = "renlenex.analytics.update.segment.action";

    //shared preferences keys
    public static final String PREFERENCE_KEY_ADVERTISING_ID = "advertising_id";
    /**
     * Like advertising_id above, these name entries in the analytics preferences file;
     * advertising_id is also the attribute name that AdvertisingIdTask logs.
     */
    public static final String PREFERENCE_KEY_DEVICE_ID = "device_id";
    public static final String PREFERENCE_KEY_APP_VERSION_CODE = "app_version_code";
    public static final String PREFERENCE_KEY_SESSION_ID = "session_id";
    public static final String PREFERENCE_KEY_COUNTRY_CODE = "country_code";
    public static final String PREFERENCE_KEY_UTILS_COUNTRY_CODE = "utils_country_code";
    public static final String PREFERENCE_KEY_LOCATION_DATA = "location_data";
    public static final String PREFERENCE_KEY_APP_START_TIMESTAMP = "app_start_timestamp";
    public static final String PREFERENCE_KEY_APP_BACKGROUND_TIMESTAMP = "app_background_timestamp";
    public static final String PREFERENCE_KEY_TIME_IN_APP = "time_in_app";
    public static final String PREFERENCE_KEY_EXPERIMENTS = "experiments_service_key";
    public static final String PREFERENCE_KEY_SEGMENTS = "segments_service_key";
    public static final String PREFERENCE_KEY_INSTALL_ATTRIBUTES_SEND = "install_attributes_send";
    public static final String PREFERENCE_KEY_PLAY_SERVICES_STATE = "play_services_state";
}
