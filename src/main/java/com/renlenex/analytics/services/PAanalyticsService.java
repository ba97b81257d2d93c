/*
 * Collects analytics events, user attributes and network-request records that arrive as intents
 * and sends them to a collector in batches. onStartCommand passes each item to a logging-thread
 * handler, which stores it in the local database; in direct send mode events are instead posted
 * one at a time. Two runnables on a separate schedule thread read up to 100 stored rows at a time.
 * For events they group the rows by session, add that session's attributes and a header, and post
 * the batch. On success the rows are marked or deleted and the interval resets; on failure the
 * interval doubles. Counters, flags and listener callbacks decide whether the next run happens at
 * once or after the delay, and the service also tracks install/update state and
 * foreground/background sessions.
 */
package com.renlenex.analytics.services;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renlenex.analytics.Experiment;
import com.renlenex.analytics.PAanalytics;
import com.renlenex.analytics.data.Attribute;
import com.renlenex.analytics.data.Event;
import com.renlenex.analytics.data.NetRequest;
import com.renlenex.analytics.database.AnalyticsDatabaseHelper;
import com.renlenex.analytics.event.AnalyticsEvent;
import com.renlenex.analytics.networking.LocationResponse;
import com.renlenex.analytics.networking.NetRequestCallback;
import com.renlenex.analytics.networking.NetService;
import com.renlenex.analytics.networking.Request;
import com.renlenex.analytics.util.AnalyticsUtils;
import com.renlenex.analytics.util.DefaultGsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Intents and Google API callbacks arrive on the main thread, handleMessage runs on the logging
 * thread, and the send runnables run on the schedule thread. Fields such as eventCount,
 * flushingEvents, sendingEventsCount and eventIds are shared across these paths.
 */
public final class PAanalyticsService extends Service implements Handler.Callback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = PAanalyticsService.class.getSimpleName();
    /**
     * Within this class this tag is used only by sendEventDirectly, so direct-send logs can be
     * filtered apart from the rest.
     */
    public static final String ONLY_DEBUG_TAG = PAanalyticsService.TAG + "_DEBUG";
    /**
     * Message codes dispatched by handleMessage: the first three carry one serialized item in the
     * message bundle, and the two flush codes carry no data.
     */
    private static final int MSG_WRITE_EVENT_TO_DB = 1;
    private static final int MSG_WRITE_ATTRIBUTE_TO_DB = 2;
    private static final int MSG_WRITE_REQUEST_TO_DB = 3;
    private static final int MSG_FLUSH_EVENTS = 4;
    private static final int MSG_FLUSH_NET_REQUESTS = 5;
    // default endpoint, can be changed by the PAanalytics manage service
    private static String analyticsNetUrl = System.getProperty("server.url", "https://collector.example") + "/requests";
    /**
     * Count of stored events. It is seeded from the database in onCreate and again in
     * startScheduleTask, incremented on each write, and resynced after a successful send; reaching
     * 100 starts a flush.
     */
    AtomicLong eventCount;
    /**
     * Same role as eventCount, but for stored network-request rows; reaching 100 starts a
     * net-request flush.
     */
    AtomicLong netRequestCount;
    /**
     * The radio, operator and language values are refreshed by the receivers and the phone-state
     * listener, and are read when requests are written or headers are built.
     */
    String radioType;
    String operator;
    String languageCode;
    String countryCode;
    /**
     * Runs requestSend and netRequestSend on its own thread; removeCallbacksAndMessages(null) on
     * it cancels both loops at once.
     */
    Handler scheduleHandler;
    AnalyticsDatabaseHelper eventDb;
    /**
     * Events still to send in the current flush. It is a boxed Long, so it stays null until first
     * set, and requestSend treats null or 0 as "reload from the database". Each successful batch
     * subtracts 100.
     */
    Long sendingEventsCount;
    Long sendingNetRequestsCount;
    /**
     * Current delay in ms between event send runs. Each failure doubles it and success resets it
     * to sendInterval, e.g. 120000, then 240000, then 480000 after two failures.
     */
    long eventsSendInterval;
    /**
     * Delay in ms between net-request send runs; it follows the same doubling and reset rules as
     * eventsSendInterval.
     */
    long networkSendInterval;
    /**
     * True while a flush is under way. It stops flushEvents from starting a second one, and is
     * cleared when a flush finds nothing to send, a send fails, or the backlog is drained.
     */
    boolean flushingEvents = false;
    boolean flushingNetRequests = false;
    /**
     * Set while an event POST is outstanding so sendEvents does not start a second one; both
     * network callbacks clear it.
     */
    boolean sending = false;
    boolean netSending = false;
    /**
     * Set after a failed event send. While set, flushEvents(false) from the 100-row threshold is
     * ignored so the doubled delay holds; flushEvents(true) from an explicit flush still runs.
     */
    boolean isInEventRetryMode = false;
    boolean isInNetRequestRetryMode = false;
    private String packageName;
    private String versionName;
    private String libVersion;
    private String market;
    private int versionCode;
    private long firstInstallTime;
    private long lastUpdateTime;
    /**
     * resumed and stopped count app_started and app_stopped intents. When they become equal, every
     * start has a matching stop and the app is treated as backgrounded.
     */
    private long resumed;
    private long stopped;
    /**
     * True until the first app_started of this service instance has been handled, so that start
     * logs app_open once and skips the gap-based app_open and session checks.
     */
    private boolean isFirst;
    private String deviceId;
    private TelephonyManager manager;
    private Handler handler;
    /**
     * Ids of the events and attributes placed into outgoing batches by createBatchItemBySession;
     * onEventSuccess consumes them.
     */
    private List<String> eventIds;
    private List<String> attributeIds;
    private List<String> segments;
    private List<Experiment> experiments;
    /**
     * Ids filled by getRequests as rows are read. onNetRequestSuccess deletes those rows and
     * clears the list; a failure leaves them, so they are deleted along with the next successful
     * batch.
     */
    private List<String> netRequestIds;
    private Gson gson;
    private GoogleApiClient googleApiClient;
    /**
     * Re-reads operator and radio type on connectivity or Wi-Fi state changes. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver networkChangeListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            operator = AnalyticsUtils.getOperator(getApplication());
            radioType = AnalyticsUtils.getRadioType(getApplicationContext());
        }
    };
    /**
     * Keeps languageCode current after a locale change, so later headers use the new language.
     */
    private BroadcastReceiver localeChangeListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            languageCode = AnalyticsUtils.getLanguageCode(getApplicationContext());
        }
    };
    /**
     * Master switch checked before queuing items and before sending. It is set from PAanalytics in
     * onCreate and by the enabled action.
     */
    private boolean isAnalyticsEnabled;
    // by default is disabled
    private boolean isNetAnalyticsEnabled = false;
    /**
     * Id of the form "<current millis>_<deviceId>". It is stamped onto events and attributes when
     * they are written, not when they are logged, and storeSessionId replaces it.
     */
    private String sessionId;
    /**
     * Same preferences file that defineInstallState and checkPlayServicesState open. It holds the
     * session id, start/background timestamps, last country code, segments, experiments,
     * advertising id and the install-attributes flag.
     */
    private SharedPreferences sessionPreferences;
    private boolean debugMode;
    /**
     * When true, handleMessage posts each event immediately instead of storing it, and sendEvents
     * skips batch sending.
     */
    private boolean directSendMode;
    /**
     * Base send interval in ms (120000 is two minutes). Both current intervals return to this
     * value after a success.
     */
    private long sendInterval = 120000L;
    /**
     * Minimum background time in ms before a new session id is created; recordAppStartTimeStamp
     * compares it with a millisecond difference.
     */
    private long sessionTimeOut = ServiceConstants.SESSION_DEFAULT_TIMEOUT;
    /**
     * Event collector endpoint used by both the batch and the direct send paths; the endpoint
     * action can replace it.
     */
    private String analyticsUrl;
    /**
     * A value of 1 means no user; createHeader adds the user id only when it is greater than 1.
     */
    private long userId;
    /**
     * Refreshes radio type when the data connection changes. onCreate registers it only if
     * READ_PHONE_STATE is granted.
     */
    private PhoneStateListener dataConnectionStateChangeListener = new PhoneStateListener() {

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            radioType = AnalyticsUtils.getRadioType(getApplicationContext());
        }
    };

    /**
     * Sets defaults before onCreate. onCreate then overwrites the enabled flag from PAanalytics
     * and the runtime actions can replace the rest.
     */
    public PAanalyticsService() {
        analyticsUrl = System.getProperty("server.url", "https://collector.example") + "/";
        userId = 1;
        sendInterval = 120000L;
        // Both current intervals start at the base interval, so the first send runs are two
        // minutes after startScheduleTask.
        eventsSendInterval = sendInterval;
        networkSendInterval = eventsSendInterval;
        eventIds = new ArrayList<>();
        attributeIds = new ArrayList<>();
        netRequestIds = new ArrayList<>();
        isFirst = true; // first app run
        isAnalyticsEnabled = true;
    }

    /**
     * Order matters here: preferences and deviceId must exist before storeSessionId, the handlers
     * and eventDb before startScheduleTask (which posts and reads counts), and the package info
     * before defineInstallState, which compares versionCode.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        //  get from the PAanalytics manage service
        isAnalyticsEnabled = PAanalytics.INSTANCE.isAnalyticsEnabled();
        isNetAnalyticsEnabled = PAanalytics.INSTANCE.isNetworkMonitoringEnabled();
        debugMode = PAanalytics.INSTANCE.isAnalyticsDebugMode();
        // enable analytics library logging
        AnalyticsUtils.isLoggingEnabled = debugMode;
        directSendMode = PAanalytics.INSTANCE.isDirectSendMode();

        gson = DefaultGsonBuilder.getDefaultGson();
        sessionPreferences = getApplicationContext().getSharedPreferences("com.renlenex.analytics", MODE_PRIVATE);
        // deviceId is read before storeSessionId because the session id embeds it.
        deviceId = AnalyticsUtils.getDeviceId(getApplicationContext());
        // A new session starts each time the service is created.
        storeSessionId();
        // Restores the experiments saved by the update-experiments action. An empty string means
        // none were saved, so the list stays null and createHeader leaves it out.
        String experimentsJson = sessionPreferences.getString("experiments_service_key", "");
        if (!experimentsJson.equalsIgnoreCase("")) {
            experiments = gson.fromJson(experimentsJson, new TypeToken<List<Experiment>>() { }.getType());
        }

        // Restores segments saved by the update-segment action, on the same rule as experiments.
        String segmentsJson = sessionPreferences.getString("segments_service_key", "");
        if (!segmentsJson.equalsIgnoreCase("")) {
            segments = gson.fromJson(segmentsJson, new TypeToken<List<String>>() { }.getType());
        }

        // Location client whose onConnected callback reads the last known location for country
        // lookup; connect only starts the asynchronous connection.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();

        // Two background threads keep database writes (logging thread) and send scheduling
        // (schedule thread) apart, and keep both off the main thread.
        HandlerThread loggingThread = new HandlerThread("EventLoggingThread",
        Process.THREAD_PRIORITY_BACKGROUND);
        loggingThread.start();
        HandlerThread scheduleHandlerThread = new HandlerThread("ScheduleHandlerThread",
        Process.THREAD_PRIORITY_BACKGROUND);
        scheduleHandlerThread.start();
        // Passing this as callback routes every message on the logging thread to handleMessage.
        handler = new Handler(loggingThread.getLooper(), this);
        scheduleHandler = new Handler(scheduleHandlerThread.getLooper());
        radioType = AnalyticsUtils.getRadioType(getApplicationContext());
        operator = AnalyticsUtils.getOperator(getApplication());
        languageCode = AnalyticsUtils.getLanguageCode(getApplicationContext());
        countryCode = AnalyticsUtils.getCountryCode(getApplicationContext());
        // Initialises the shared NetService only if no instance exists yet, so several creations
        // reuse one.
        if (NetService.getInstance() == null) {
            NetService.init(getApplicationContext());
        }

        IntentFilter networkStateFilter = new IntentFilter();
        networkStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(networkChangeListener, networkStateFilter);

        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeChangeListener, localeFilter);

        // The phone-state listener is registered only with READ_PHONE_STATE; onDestroy still calls
        // listen with LISTEN_NONE on the same manager.
        manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            manager.listen(dataConnectionStateChangeListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        }

        // Counters are seeded from rows already stored, so events kept from an earlier run still
        // count toward the 100-row flush threshold.
        eventDb = AnalyticsDatabaseHelper.getInstance(getApplicationContext());
        if (eventDb != null) {
            eventCount = new AtomicLong(eventDb.getEventsCount());
            netRequestCount = new AtomicLong(eventDb.getNetRequestCount());
        }
        // Library version sent as the v field of every header.
        libVersion = "3.1.10";
        // If the package is not found, versionName stays null and versionCode and the install
        // times stay 0; a versionCode of 0 is then left out of headers and attributes.
        try {

            packageName = getPackageName();
            PackageInfo pInfo = getPackageManager().getPackageInfo(packageName, 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
            firstInstallTime = pInfo.firstInstallTime;
            lastUpdateTime = pInfo.lastUpdateTime;

        } catch (PackageManager.NameNotFoundException e) {
            AnalyticsUtils.logger(TAG, e.getMessage());
        }
        // Install/update detection runs before the send loop starts, so the install and update
        // events it logs are queued before the first scheduled run.
        defineInstallState();
        startScheduleTask();
    }

    /**
     * Does nothing when offline. Otherwise it fetches a location over GET and, only when "status"
     * is "success" and a country code is present, stores the location through AnalyticsUtils and
     * re-reads countryCode from there. Failures are only logged.
     */
    private void getLocation() {
        if (AnalyticsUtils.isOnline(getApplicationContext())) {
            Request locationRequest = new Request(System.getProperty("server.url", "https://geo.example") + "/location");
            NetService.getInstance().doGetRequest(locationRequest, new NetRequestCallback() {

                @Override
                public void onSuccess(String response, Request request) {
                    JsonParser parser = new JsonParser();
                    JsonObject root = (JsonObject) parser.parse(response);
                    if (root.has("status")) {
                        String status = root.get("status").getAsString();
                        if ("success".equals(status)) {
                            LocationResponse locationResponse = DefaultGsonBuilder.getDefaultGson()
                                    .fromJson(root, LocationResponse.class);
                            if (locationResponse.getLocation() != null
                                    && locationResponse.getLocation().getCountryCode() != null) {
                                AnalyticsUtils.setLocationData(locationResponse.getLocation(),
                                        getApplicationContext());
                                countryCode = AnalyticsUtils.getCountryCode(getApplicationContext());
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Exception ex, Request request) {
                    AnalyticsUtils.logger(TAG, ex.toString());
                }
            });
        }
    }

    /**
     * Dispatches on the intent action; a null intent or action, or an unknown action, does
     * nothing. Returning START_NOT_STICKY tells the system not to recreate the service after it is
     * killed unless intents are pending.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                // The logging actions only queue work, so the database write happens later on the
                // logging thread. While analytics is disabled, incoming items are dropped rather
                // than stored.
                case "renlenex.analytics.log.event.action": {
                    if (isAnalyticsEnabled) {
                        queueEvents(intent);
                    }
                    break;
                }
                case "renlenex.analytics.log.attribute.action": {
                    if (isAnalyticsEnabled) {
                        queueAttributes(intent);
                    }
                    break;
                }
                case "renlenex.analytics.log.request.action": {
                    // Network requests are queued only when both the master switch and network
                    // monitoring are on.
                    if (isAnalyticsEnabled & isNetAnalyticsEnabled) {
                        queueNetRequests(intent);
                    }
                    break;
                }
                // Explicit flushes are queued on the logging thread and call flush with reset
                // true, so they start even during retry mode.
                case "flash_events": {
                    if (isAnalyticsEnabled) {
                        queueFlushEvents();
                    }
                    break;
                }
                case "flash_net_requests": {
                    if (isAnalyticsEnabled) {
                        queueFlushNetRequests();
                    }
                    break;
                }
                // Stores the market value that createHeader adds to every header, then starts the
                // country lookup.
                case "renlenex.analytics.service.init.action": {
                    market = intent.getStringExtra("market");
                    getLocation();
                    break;
                }
                // Changes both the debug flag added to headers and library logging.
                case "renlenex.analytics.debug.mode.action": {
                    debugMode = intent.getBooleanExtra("debug_mode", false);
                    AnalyticsUtils.isLoggingEnabled = debugMode;
                    break;
                }
                case "renlenex.analytics.direct.send.action": {
                    directSendMode = intent.getBooleanExtra("direct_send", false);
                    break;
                }
                // The timeout arrives as an int and is used in ms against the background gap.
                case "renlenex.analytics.session.timeout.action": {
                    sessionTimeOut = intent.getExtras().getInt("session_timeout");
                    break;
                }
                // Resets both current intervals to the new base. startScheduleTask then cancels
                // the pending runs and reposts them with the new delay.
                case "renlenex.analytics.send.interval.action": {
                    sendInterval = intent.getExtras().getInt("send_interval");
                    eventsSendInterval = sendInterval;
                    networkSendInterval = eventsSendInterval;
                    startScheduleTask();
                    break;
                }
                case "renlenex.analytics.netrequest.enabled.action": {
                    isNetAnalyticsEnabled = intent.getBooleanExtra("net_monitoring_enabled", false);
                    break;
                }
                // The endpoint is a static field, so the change is visible through
                // getAnalyticsNetUrl as well.
                case "renlenex.analytics.netrequest.endpoint.action": {
                    analyticsNetUrl = intent.getStringExtra("net_monitoring_endpoint_url");
                    break;
                }
                case "renlenex.analytics.enabled.action": {
                    isAnalyticsEnabled = intent.getExtras().getBoolean("is_enabled");
                    break;
                }
                case "renlenex.analytics.endpoint.action": {
                    analyticsUrl = intent.getExtras().getString("analytics_url");
                    break;
                }
                // A missing extra gives 1, which createHeader treats as no user.
                case "renlenex.analytics.update.user.action": {
                    userId = intent.getLongExtra("user_id", 1);
                    break;
                }
                // Segments are saved as JSON so onCreate can restore them after the service is
                // recreated.
                case "renlenex.analytics.update.segment.action": {
                    segments = intent.getStringArrayListExtra("segments");
                    sessionPreferences.edit().putString("segments_service_key", gson.toJson(segments)).apply();
                    break;
                }
                case "renlenex.analytics.update.experiments.action": {
                    experiments = intent.getParcelableArrayListExtra("experiments");
                    sessionPreferences.edit().putString("experiments_service_key", gson.toJson(experiments)).apply();
                    break;
                }
                // On the first start after service creation, app_open is logged right away;
                // recordAppStartTimeStamp then clears isFirst.
                case "app_started": {
                    ++resumed;
                    if (isFirst) {
                        AnalyticsEvent event = new AnalyticsEvent("app_open");
                        PAanalytics.INSTANCE.logEvent(event);
                    }
                    recordAppStartTimeStamp();
                    break;
                }
                // Example: two starts (resumed 2) and one stop (stopped 1) do nothing; the second
                // stop makes the counts equal and records the background time.
                case "app_stopped": {
                    ++stopped;
                    if (resumed == stopped) {
                        recordAppBackgroundTimeStamp();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Stops scheduled sends, closes the database and removes the phone listener. Receivers must be
     * unregistered here because onCreate registered them.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkChangeListener);
        unregisterReceiver(localeChangeListener);
        scheduleHandler.removeCallbacksAndMessages(null);
        eventDb.closeDb();
        manager.listen(dataConnectionStateChangeListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Returning null means clients can only start this service with intents, not bind to it.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs only when both fine and coarse location are granted. The last location, which may be
     * null, goes to LocationUpdaterTask. A non-empty country from it is stored and passed to
     * updateCountryCode(false), which logs an attribute only if the value changed.
     */
    @Override
    public final void onConnected(Bundle bundle) {
        AnalyticsUtils.logger(TAG, "Google Api client connected");
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            LocationUpdaterTask updaterTask = new LocationUpdaterTask(getApplicationContext(), countryCode,
                    new LocationUpdaterTask.Callback() {

                        @Override
                        public void onCountryCode(String countryCode) {
                            if (countryCode != null && !countryCode.isEmpty()) {
                                PAanalyticsService.this.countryCode = countryCode;
                                AnalyticsUtils.setCountryCode(PAanalyticsService.this.countryCode,
                                        getApplicationContext());
                                updateCountryCode(false);
                            }
                        }
                    });

            updaterTask.execute(lastLocation);
        }
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        AnalyticsUtils.logger(TAG, "Google Api client connection suspended");
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        AnalyticsUtils.logger(TAG, "Google Api client connection failed");
    }

    /**
     * Log passed events to database event log.
     */
    @Override
    public final boolean handleMessage(final Message msg) {
        // Each write message carries one JSON string in its bundle under a fixed key. Gson returns
        // null for a missing string, so an intent without the extra is skipped. Returning false
        // lets the Handler's own handleMessage run, which does nothing by default.
        switch (msg.what) {
            case MSG_WRITE_EVENT_TO_DB: {
                // extract an event.
                Bundle eventBundle = msg.getData();
                String serializedEvent = eventBundle.getString("analytics_event");
                AnalyticsEvent analyticsEvent = gson.fromJson(serializedEvent, AnalyticsEvent.class);
                if (analyticsEvent != null) {
                    AnalyticsUtils.logger(TAG, "writing event to db " + analyticsEvent.getEventType());
                    // The event takes the session id current when it is processed here, so a
                    // session change between logging and processing moves it to the new session.
                    Event eventItem = new Event(sessionId, analyticsEvent);
                    // In direct send mode the event is posted without being stored and without
                    // counting toward the flush threshold.
                    if (directSendMode) {
                        sendEventDirectly(eventItem);
                    } else {
                        writeEventToDb(eventItem);
                    }
                }
                break;
            }
            case MSG_WRITE_ATTRIBUTE_TO_DB: {
                // extract an attribute.
                Bundle bundle = msg.getData();
                String serializedAttr = bundle.getString("attribute");
                Attribute attribute = gson.fromJson(serializedAttr, Attribute.class);

                if (attribute != null) {
                    // Attributes are tied to the current session; requestSend later attaches them
                    // to batches of that session's events.
                    attribute.setSessionId(sessionId);
                    AnalyticsUtils.logger(TAG, new StringBuilder()
                            .append("writing attribute to db ").append(attribute.getAttributeName())
                            .append(" [").append(attribute.getAttributeValue()).append("]").toString());
                    writeAttributeToDb(attribute);
                }
                break;
            }
            case MSG_WRITE_REQUEST_TO_DB: {
                // extract a request
                Bundle bundle = msg.getData();
                String serializedNetRequest = bundle.getString("network_request");
                NetRequest netRequest = gson.fromJson(serializedNetRequest, NetRequest.class);
                if (netRequest != null) {
                    // Each request is stamped with the radio, country, operator and app version
                    // current at write time, not at send time.
                    netRequest.setRadioType(radioType);
                    netRequest.setCountryCode(countryCode);
                    netRequest.setOperator(operator);
                    netRequest.setVersion(Integer.toString(versionCode));
                    AnalyticsUtils.logger(TAG, new StringBuilder().append("writing request to db ")
                            .append(netRequest.getRequestURL())
                            .append(" [").append(netRequest.getResponseStatus()).append("]").toString());
                    writeRequestToDb(netRequest);
                }
                break;
            }
            // Flush messages pass reset true, which overrides retry mode in flushEvents and
            // flushNetRequests.
            case MSG_FLUSH_EVENTS: {
                flushEvents(true);
                break;
            }
            case MSG_FLUSH_NET_REQUESTS: {
                flushNetRequests(true);
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Stores the start time only if none is stored, so the earliest unmatched start is kept. A
     * zero background time means no background gap, so only isFirst is cleared. Otherwise the gap
     * decides whether to log app_open and start a new session, e.g. a 900000 ms gap with
     * sessionTimeOut 600000 creates a new session id; the background time is then cleared.
     */
    private void recordAppStartTimeStamp() {
        if (sessionPreferences.getLong("app_start_timestamp", 0) == 0) {
            sessionPreferences.edit().putLong("app_start_timestamp", System.currentTimeMillis()).apply();
            AnalyticsUtils.logger(TAG, "Putting app start time");
        }
        long appBackgroundTime = sessionPreferences.getLong("app_background_timestamp", 0);
        if (appBackgroundTime == 0) {
            isFirst = false;
        } else {
            long diff = System.currentTimeMillis() - appBackgroundTime;
            // Both gap checks are skipped on the first start of this service instance, because
            // that start already logged app_open and onCreate already created a fresh session.
            if (diff >= ServiceConstants.HALF_HOUR && !isFirst) {
                // sending app_open
                AnalyticsEvent event = new AnalyticsEvent("app_open");
                PAanalytics.INSTANCE.logEvent(event);
            }

            if (diff >= sessionTimeOut && !isFirst) {
                storeSessionId();
            }
            sessionPreferences.edit().putLong("app_background_timestamp", 0).apply();
            isFirst = false;
        }
    }

    /**
     * Stores the background time only if none is stored. If a start time exists, it is cleared and
     * the whole seconds spent in the app are logged as a $inc attribute, e.g. a gap of 95400 ms
     * adds 95. A gap under 1000 ms gives 0 and logs nothing.
     */
    private void recordAppBackgroundTimeStamp() {
        if (sessionPreferences.getLong("app_background_timestamp", 0) == 0) {
            sessionPreferences.edit().putLong("app_background_timestamp", System.currentTimeMillis()).apply();
            AnalyticsUtils.logger(TAG, "Putting app background time");
        }
        long appStartTime = sessionPreferences.getLong("app_start_timestamp", 0);
        if (appStartTime != 0) {
            sessionPreferences.edit().putLong("app_start_timestamp", 0).apply();
            AnalyticsUtils.logger(TAG, "Clearing app start time");
            AnalyticsUtils.logger(TAG, "Tracking time in app");
            long secondsInApp = (System.currentTimeMillis() - appStartTime) / 1000;
            if (secondsInApp != 0) {
                PAanalytics.INSTANCE.logAttribute(new Attribute().setAttributeName("time_in_app")
                        .setAttributeType("$inc").
                                setAttributeValue(secondsInApp));
            }
        }

    }

    /**
     * Copies the intent extra into a message for the logging thread; if handler is null the item
     * is dropped.
     */
    private void queueEvents(Intent intent) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_WRITE_EVENT_TO_DB);
            // put the event into extra bundle.
            Bundle eventBundle = new Bundle();
            eventBundle.putString("analytics_event",
                    intent.getStringExtra("analytics_event"));
            msg.setData(eventBundle);
            handler.sendMessage(msg);
        }
    }

    private void queueAttributes(Intent intent) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_WRITE_ATTRIBUTE_TO_DB);
            // put the attribute into extra bundle.
            Bundle eventBundle = new Bundle();
            eventBundle.putString("attribute",
                    intent.getStringExtra("attribute"));
            msg.setData(eventBundle);
            handler.sendMessage(msg);
        }
    }

    private void queueNetRequests(Intent intent) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_WRITE_REQUEST_TO_DB);
            // put the request into extra bundle.
            Bundle bundle = new Bundle();
            bundle.putString("network_request",
                    intent.getStringExtra("network_request"));
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Queues a flush behind any writes already waiting, so items queued before the flush are
     * stored before it counts rows.
     */
    private void queueFlushEvents() {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_FLUSH_EVENTS);
            handler.sendMessage(msg);
        }
    }

    private void queueFlushNetRequests() {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_FLUSH_NET_REQUESTS);
            handler.sendMessage(msg);
        }
    }

    /**
     * The stored version code defaults to -1, so the first run always differs. Equal install and
     * update times mean a fresh install, and a later update time means an update; the new version
     * code is stored either way. With an unchanged version only the country code is re-checked.
     * AdvertisingIdTask receives whether an install or update event fired.
     */
    private void defineInstallState() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.renlenex.analytics", MODE_PRIVATE);
        int prevInstallValue = sharedPreferences.getInt("app_version_code", -1);
        boolean fireEvent = false;
        if (prevInstallValue != versionCode) {
            if (firstInstallTime == lastUpdateTime) {
                // install event
                fireEvent = true;
                trackInstall(new AnalyticsEvent("app_install"));
                sendCommonAttributes();
            } else if (firstInstallTime < lastUpdateTime) {
                // update event
                fireEvent = true;
                trackAppUpdate(new AnalyticsEvent("app_update"));
                sendUpdateTimeAttributes();
                sendCommonAttributes();
            }
            sharedPreferences.edit().putInt("app_version_code", versionCode).apply();
        } else {
            updateCountryCode(false);
        }
        AdvertisingIdTask advertisingIdTask = new AdvertisingIdTask(
                getApplicationContext(), fireEvent);
        advertisingIdTask.execute();
        checkPlayServicesState();
    }

    /**
     * Availability defaults to -1 when nothing is stored, so the first run always logs
     * play_services_state; afterwards the attribute is logged only when the availability result
     * changes.
     */
    private void checkPlayServicesState() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.renlenex.analytics", MODE_PRIVATE);
        int prevValue = sharedPreferences.getInt("play_services_state", -1);
        int currValue = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (currValue != prevValue) {
            // store new val and report it
            sharedPreferences.edit().putInt("play_services_state", currValue).apply();
            Attribute attribute = new Attribute();
            attribute.setAttributeName("play_services_state");
            attribute.setAttributeValue(currValue);
            PAanalytics.INSTANCE.logAttribute(attribute);
        }
    }

    /**
     * Adopts the country code stored by AnalyticsUtils when it is non-empty. It logs a
     * country_code attribute when forced or when the code differs from the last logged one, and
     * saves the logged value for later comparison.
     */
    final void updateCountryCode(boolean forceLog) {
        if (AnalyticsUtils.getCountryCode(getApplicationContext()) != null &&
                !AnalyticsUtils.getCountryCode(getApplicationContext()).isEmpty()) {
            countryCode = AnalyticsUtils.getCountryCode(getApplicationContext());
            String prevValue = sessionPreferences.getString("country_code", "");
            if (forceLog || !prevValue.equals(countryCode)) {
                sessionPreferences.edit().putString("country_code", countryCode).apply();
                PAanalytics.INSTANCE.logAttribute(new Attribute()
                        .setAttributeName("country_code")
                        .setAttributeValue(countryCode));
            }
        }
    }

    /**
     * The install event is backdated to the package's first install time rather than the moment it
     * is logged.
     */
    private void trackInstall(AnalyticsEvent installEvent) {
        installEvent.setTimeStamp(firstInstallTime);
        PAanalytics.INSTANCE.logEvent(installEvent);
    }

    /**
     * The update event is backdated to the package's last update time.
     */
    private void trackAppUpdate(AnalyticsEvent installEvent) {
        installEvent.setTimeStamp(lastUpdateTime);
        PAanalytics.INSTANCE.logEvent(installEvent);
    }

    /**
     * Clears every pending callback on the schedule handler, then posts both send runnables with
     * the current delays. Counters are reloaded from the database so a backlog of 100 or more
     * starts a flush at once; those flushes pass reset false and are ignored during retry mode.
     */
    public final void startScheduleTask() {
        scheduleHandler.removeCallbacksAndMessages(null);
        scheduleHandler.postDelayed(requestSend, eventsSendInterval);
        scheduleHandler.postDelayed(netRequestSend, networkSendInterval);
        // restore counters from db and flush if they reached the max limit (100)
        eventCount = new AtomicLong(eventDb.getEventsCount());
        netRequestCount = new AtomicLong(eventDb.getNetRequestCount());
        if (eventCount.get() >= 100L) {
            flushEvents(false);
        }

        if (netRequestCount.get() >= 100L) {
            flushNetRequests(false);
        }
    }

    /**
     * Runs only if no flush is active and either retry mode is off or reset is true. It loads the
     * stored event count; zero ends the flush, otherwise any pending run is cancelled and
     * requestSend runs at once. Example: 250 rows go out as batches of 100, 100 and 50, because
     * each success subtracts 100 and reposts immediately.
     */
    private void flushEvents(boolean reset) {
        if (!flushingEvents && (!isInEventRetryMode || reset)) {
            flushingEvents = true;
            sendingEventsCount = eventDb.getEventsCount();
            if (sendingEventsCount == 0) {
                flushingEvents = false;
            } else {
                scheduleHandler.removeCallbacks(requestSend);
                scheduleHandler.post(requestSend);

            }
        }
    }

    /**
     * Net-request counterpart of flushEvents, using netRequestSend, the net-request count and
     * netRequestScheduleListener.
     */
    private void flushNetRequests(boolean reset) {
        if (!flushingNetRequests && (!isInNetRequestRetryMode || reset)) {
            flushingNetRequests = true;
            sendingNetRequestsCount = eventDb.getNetRequestCount();
            if (sendingNetRequestsCount == 0) {
                flushingNetRequests = false;
            } else {
                scheduleHandler.removeCallbacks(netRequestSend);
                scheduleHandler.post(netRequestSend);
            }
        }
    }

    /**
     * Besides building the session, this appends the ids of the given events and attributes to
     * eventIds and attributeIds. Only onEventSuccess clears those lists.
     */
    final Session createBatchItemBySession(String sessionId, List<Event> events, List<Attribute> attributes) {
        // The header carries the service state at send time (country, language, segments,
        // experiments, user, advertising id); only the session id comes from the stored rows.
        Session session = new Session();
        Header header = new Header();
        createHeader(header, sessionId);
        session.setHeader(header);
        // convert and set events
        if (events.size() > 0) {
            for (Event event : events) {
                eventIds.add(Integer.toString(event.getId()));
            }
            session.setEvents(events);
        }

        if (attributes.size() > 0) {
            for (Attribute attribute : attributes) {
                attributeIds.add(Integer.toString(attribute.getId()));
            }
            session.setAttributes(attributes);
        }
        return session;
    }

    /**
     * The update time is sent as an ISO 8601 string, not as epoch millis.
     */
    private void sendUpdateTimeAttributes() {
        String updateTimeString = AnalyticsUtils.convertTimeStampToIso8601(lastUpdateTime);
        PAanalytics.INSTANCE.logAttribute(new Attribute()
                .setAttributeName("latest_update_date")
                .setAttributeValue(updateTimeString));
    }

    /**
     * Logs app, version, OS, language and timezone attributes through PAanalytics, so they go back
     * through the intent and handleMessage path and are tied to the current session. Called on
     * install and on update.
     */
    private void sendCommonAttributes() {
        PAanalytics.INSTANCE.logAttribute(new Attribute()
                .setAttributeName("app").setAttributeValue(packageName));
        PAanalytics.INSTANCE.logAttribute(new Attribute()
                .setAttributeName("app_version").setAttributeValue(versionName));
        // A versionCode of 0, left when package info could not be read, is not reported.
        if (versionCode > 0) {
            PAanalytics.INSTANCE.logAttribute(new Attribute()
                    .setAttributeName("version").setAttributeValue(versionCode));
        }
        PAanalytics.INSTANCE.logAttribute(new Attribute()
                .setAttributeName("os_version")
                .setAttributeValue(AnalyticsUtils.getOsVersion()));
        PAanalytics.INSTANCE.logAttribute(new Attribute()
                .setAttributeName("language_code")
                .setAttributeValue(AnalyticsUtils.getLanguageCode(getApplicationContext())));
        if (TimeZone.getDefault() != null) {
            PAanalytics.INSTANCE.logAttribute(new Attribute()
                    .setAttributeName("timezone")
                    .setAttributeValue(TimeZone.getDefault().getID()));
        }
        // Forces country_code to be logged even if unchanged, so each install or update batch
        // carries it.
        updateCountryCode(true);
        sendInstallTimeAttributes();
    }

    /**
     * The flag defaults to true and is set false afterwards, so these device attributes are logged
     * once per app data lifetime, including across updates.
     */
    private void sendInstallTimeAttributes() {
        if (sessionPreferences.getBoolean("install_attributes_send", true)) {
            Context ctx = getApplicationContext();
            PAanalytics.INSTANCE.logAttribute(new Attribute()
                    .setAttributeName("device_id").setAttributeValue(deviceId));
            String installTime = AnalyticsUtils.convertTimeStampToIso8601(firstInstallTime);
            PAanalytics.INSTANCE.logAttribute(new Attribute()
                    .setAttributeName("install_date")
                    .setAttributeValue(installTime));

            PAanalytics.INSTANCE.logAttribute(new Attribute()
                    .setAttributeName("platform")
                    .setAttributeValue("android"));
            PAanalytics.INSTANCE.logAttribute(new Attribute()
                    .setAttributeName("device_model")
                    .setAttributeValue(AnalyticsUtils.getDeviceModel()));
            PAanalytics.INSTANCE.logAttribute(new Attribute()
                    .setAttributeName("manufacturer")
                    .setAttributeValue(AnalyticsUtils.getManufacturer()));
            // The screen size is read in pixels from the default display of the application
            // context.
            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            PAanalytics.INSTANCE.logAttribute(new Attribute()
                    .setAttributeName("screen_resolution_x")
                    .setAttributeValue(size.x));
            PAanalytics.INSTANCE.logAttribute(new Attribute()
                    .setAttributeName("screen_resolution_y")
                    .setAttributeValue(size.y));
            PAanalytics.INSTANCE.logAttribute(new Attribute()
                    .setAttributeName("dpi").setAttributeValue(
                            ctx.getResources().getDisplayMetrics().densityDpi));
            sessionPreferences.edit().putBoolean("install_attributes_send", false).apply();
        }
    }

    /**
     * Optional fields are added only when present: a non-empty country, a positive versionCode,
     * non-null segments and experiments, a userId above 1, and a non-empty advertising id from
     * preferences. The debug flag is set only when debug mode is on.
     */
    private void createHeader(Header header, String sessionId) {
        if (countryCode != null && !countryCode.isEmpty()) {
            header.setCountryCode(countryCode);
        }
        header.setApp(packageName);
        header.setDeviceId(deviceId);
        header.setV(libVersion);
        header.setSessionId(sessionId);
        header.setLanguageCode(languageCode);
        if (TimeZone.getDefault() != null) {
            header.setTimeZone(TimeZone.getDefault().getID());
        }
        if (debugMode) {
            header.setDebug(true);
        }
        if (versionCode > 0) {
            header.setVersion(Integer.toString(versionCode));
        }
        header.setPlatform("android");
        header.setMarket(market);
        if (segments != null) {
            header.setSegments(segments);
        }
        if (userId > 1) {
            header.setUserId(userId);
        }
        if (experiments != null) {
            header.setExperiments(experiments);
        }
        String advertisingId = sessionPreferences.getString("advertising_id", "");
        if (!advertisingId.isEmpty()) {
            header.setAdvertId(advertisingId);
        }
    }

    /**
     * The id is the current millis, an underscore and the device id. It is saved under session_id,
     * which this class only writes.
     */
    private void storeSessionId() {
        sessionId = System.currentTimeMillis() + "_" + deviceId;
        sessionPreferences.edit().putString("session_id", sessionId).apply();
    }

    /**
     * Wraps one event in a single-session batch with a fresh header and posts it at once. The
     * event is not stored, and the callbacks only log the result.
     */
    private void sendEventDirectly(Event event) {
        final Session batchItem = new Session();
        Header header = new Header();
        createHeader(header, sessionId);
        List<Event> events = new ArrayList<>();
        events.add(event);
        batchItem.setEvents(events);
        batchItem.setHeader(header);
        final Request req = new Request(analyticsUrl);
        List<Session> items = new ArrayList<>();
        items.add(batchItem);
        req.addBody(items);
        NetService.getInstance().doPostRequest(req, new NetRequestCallback() {

            @Override
            public void onSuccess(String response, Request request) {
                AnalyticsUtils.logger(ONLY_DEBUG_TAG, "DEBUG request succeded : " + response);
            }

            @Override
            public void onFailure(Exception ex, Request request) {
                AnalyticsUtils.logger(ONLY_DEBUG_TAG, "DEBUG request failed : " + ex.getMessage());
            }
        });
        AnalyticsUtils.logger(ONLY_DEBUG_TAG, "DEBUG EVENT : " + gson.toJson(event));
    }

    /**
     * Doubles the event interval only when a listener is given, then schedule(false) enters retry
     * mode and waits that long.
     */
    final void onEventFail(final RequestScheduleListener requestScheduleListener) {
        if (requestScheduleListener != null) {
            eventsSendInterval = eventsSendInterval * 2;
            requestScheduleListener.schedule(false);
        }
    }

    /**
     * Sent events are marked in the database rather than deleted, and schedule later prunes them
     * with deleteSendEvents; attributes are deleted outright. The count of stored events is
     * resynced and the interval reset before rescheduling.
     */
    final void onEventSuccess(final RequestScheduleListener requestScheduleListener) {
        // mark sent events in db
        if (eventIds != null && eventIds.size() > 0) {
            if (eventDb != null) {
                eventDb.markItemsSend(eventIds);
            }
            eventIds.clear();
        }
        // delete sent attributes from db
        if (attributeIds != null && attributeIds.size() > 0) {
            deleteAttributesIds(attributeIds);
            attributeIds.clear();
        }
        // Each batch holds at most 100 events, e.g. 250 remaining becomes 150; anything at or
        // below 100 becomes 0, which tells schedule(true) the flush may end.
        if (sendingEventsCount > 100L) {
            sendingEventsCount = sendingEventsCount - 100L;
        } else {
            sendingEventsCount = 0L;
        }
        eventsSendInterval = sendInterval;
        eventCount.set(eventDb.getEventsCount());
        if (requestScheduleListener != null) {
            requestScheduleListener.schedule(true);
        }
    }

    /*
     * Non Blocked request to send events batch items to server
     */
    public final void sendEvents(final List<Session> batchItems, final RequestScheduleListener requestScheduleListener) {
        // if request is already in progress - return
        if (sending) {
            // The POST already in flight will reschedule through its callback, so returning here
            // does not stop the loop.
            return;
        }
        // if sending is disabled - just reschedule
        if (!isAnalyticsEnabled || directSendMode) {
            // When sending is off or in direct mode, rows are left in place and the loop is only
            // rescheduled, as if the send succeeded.
            if (requestScheduleListener != null) {
                eventsSendInterval = sendInterval;
                requestScheduleListener.schedule(true);
            }
            return;
        }

        sending = true;
        final Request req = new Request(analyticsUrl);
        req.addBody(batchItems);
        AnalyticsUtils.logger(TAG, "Trying to send batch to server:");
        for (Session batch : batchItems) {
            // Logs how many events each session in the batch carries.
            AnalyticsUtils.logger(TAG, "event count :" + batch.events.size());
        }
        AnalyticsUtils.logger(TAG, gson.toJson(batchItems));
        NetService.getInstance().doPostRequest(req, new NetRequestCallback() {
            @Override
            public void onSuccess(String response, Request request) {
                sending = false;
                // Only this exact body counts as success; any other body, even the same JSON with
                // different spacing, goes through the failure path and doubles the interval.
                if (!response.equals("{\"status\": \"OK\"}")) {
                    // try later
                    AnalyticsUtils.logger(TAG, "response is not ok:" + response);
                    onEventFail(requestScheduleListener);
                } else {
                    AnalyticsUtils.logger(TAG, "request succeeded");
                    onEventSuccess(requestScheduleListener);
                }
            }

            @Override
            public void onFailure(Exception ex, Request request) {
                AnalyticsUtils.logger(TAG, "request failed exception:" + ex);
                sending = false;
                onEventFail(requestScheduleListener);
            }


        });
    }

    /*
     * Non Blocked request to send net request batch items to server
     */
    public final void sendNetRequests(final List<NetRequest> batchItems, final RequestScheduleListener requestScheduleListener) {
        // if request is already in progress - return
        if (netSending) {
            // As with events, the in-flight request's callback reschedules the loop.
            return;
        }
        // if sending is disabled - just reschedule
        if (!isAnalyticsEnabled || !isNetAnalyticsEnabled) {
            // With net monitoring off, rows stay stored and the loop is only rescheduled at the
            // base interval.
            if (requestScheduleListener != null) {
                networkSendInterval = sendInterval;
                requestScheduleListener.schedule(true);
            }
            return;
        }

        netSending = true;
        final Request req = new Request(analyticsNetUrl);
        req.addBody(batchItems);
        AnalyticsUtils.logger(TAG, "Trying to send requests to server:");
        AnalyticsUtils.logger(TAG, "count :" + batchItems.size());
        AnalyticsUtils.logger(TAG, gson.toJson(batchItems));
        NetService.getInstance().doPostRequest(req, new NetRequestCallback() {
            @Override
            public void onSuccess(String response, Request request) {
                // Unlike events, any response that reaches onSuccess counts as success; the body
                // is not checked.
                netSending = false;
                AnalyticsUtils.logger(TAG, "request succeeded");
                onNetRequestSuccess(requestScheduleListener);
            }

            @Override
            public void onFailure(Exception ex, Request request) {
                netSending = false;
                AnalyticsUtils.logger(TAG, "request failed exception: " + ex.toString());
                onNetRequestFail(requestScheduleListener);
            }


        });
    }

    /**
     * Doubles the net interval only when a listener is given; netRequestIds are kept, so those
     * rows are deleted after the next successful batch.
     */
    private void onNetRequestFail(final RequestScheduleListener requestScheduleListener) {
        if (requestScheduleListener != null) {
            networkSendInterval = networkSendInterval * 2;
            requestScheduleListener.schedule(false);
        }
    }

    /**
     * Sent net requests are deleted, not marked. The remaining count drops by the batch size of
     * 100 and the stored count is resynced.
     */
    final void onNetRequestSuccess(final RequestScheduleListener requestScheduleListener) {
        // delete sent requests from db
        if (netRequestIds != null && netRequestIds.size() > 0) {
            deleteNetRequestsIds(netRequestIds);
            netRequestIds.clear();
        }
        if (sendingNetRequestsCount > 100L) {
            sendingNetRequestsCount = sendingNetRequestsCount - 100L;
        } else {
            sendingNetRequestsCount = 0L;
        }
        netRequestCount.set(eventDb.getNetRequestCount());
        if (requestScheduleListener != null) {
            // Unlike onEventSuccess, the interval resets only when a listener is present.
            networkSendInterval = sendInterval;
            requestScheduleListener.schedule(true);
        }
    }

    /**
     * Returns the distinct non-null session ids in first-seen order; events with a null session id
     * are logged and left out of every session.
     */
    public final List<String> getSessionIdsInList(List<Event> batchList) {
        List<String> sessionList = new ArrayList<>();
        for (Event eventItem : batchList) {
            String sessionId = eventItem.getSessionId();
            if (sessionId == null) {
                AnalyticsUtils.logger(TAG, "Found null session id");
                continue;
            }
            if (!sessionList.contains(sessionId)) {
                sessionList.add(sessionId);
            }
        }
        return sessionList;
    }

    /**
     * Returns an empty list when there is no database, which requestSend treats as nothing to
     * send.
     */
    public final List<Event> getEvents(Long limit) {
        if (eventDb != null) {
            return eventDb.getAllEvents(limit, false, true);
        }
        return new ArrayList<>();
    }

    /**
     * Reading has side effects: each returned row's id is added to netRequestIds for later
     * deletion, and its package name is set.
     */
    public final List<NetRequest> getRequests(Long limit) {
        if (eventDb != null) {
            List<NetRequest> requests;
            requests = eventDb.getAllNetRequests(limit);
            for (NetRequest request : requests) {
                netRequestIds.add(Integer.toString(request.getId()));
                request.setPackageName(packageName);
            }
            return requests;
        }
        return new ArrayList<>();
    }

    /**
     * Events without a session id are logged and not stored. Each stored event increments
     * eventCount, e.g. going from 99 to 100 starts flushEvents(false) unless a flush is already
     * running.
     */
    private void writeEventToDb(Event eventItem) {
        if (eventDb != null) {
            if (eventItem.getSessionId() == null) {
                AnalyticsUtils.logger(TAG, "session id is null event: " + gson.toJson(eventItem.getData().toString()));
            } else {
                eventDb.addEvent(eventItem);
                if (eventCount.incrementAndGet() >= 100L
                        && !flushingEvents) {
                    flushEvents(false);
                }
            }

        }
    }

    /**
     * Attributes do not count toward the 100-row threshold; they are sent only with a batch
     * containing events of the same session.
     */
    private void writeAttributeToDb(Attribute attribute) {
        if (eventDb != null) {
            if (attribute.getSessionId() == null) {
                AnalyticsUtils.logger(TAG, "session id is null attribute: "
                        + attribute.getAttributeName() + " " + attribute.getAttributeValue());
            } else {
                eventDb.addAttribute(attribute);
            }
        }
    }

    /**
     * Net requests are stored without a session check; every stored row counts toward the
     * net-request threshold.
     */
    private void writeRequestToDb(NetRequest netRequest) {
        if (eventDb != null) {
            eventDb.addNetRequest(netRequest);
            if (netRequestCount.incrementAndGet() >= 100L
                    && !flushingNetRequests) {
                flushNetRequests(false);
            }
        }
    }

    /**
     * Filters the in-memory batch and keeps its order.
     */
    public final List<Event> readEventsBySessionIdInList(String sessionId, List<Event> batchList) {
        List<Event> eventItems = new ArrayList<>();
        for (Event eventItem : batchList) {
            if (sessionId.equals(eventItem.getSessionId())) {
                eventItems.add(eventItem);
            }
        }
        return eventItems;
    }

    /**
     * Reads every stored attribute of the session from the database; the count is not limited by
     * the 100-row batch cap.
     */
    public final List<Attribute> readAttributesBySessionId(String sessionId) {
        if (eventDb == null) {
            return new ArrayList<>();
        }
        return eventDb.getAttributesBySessionId(sessionId);
    }

    private void deleteEventsByIds(List<String> ids) {
        if (eventDb != null) {
            eventDb.deleteItemsByIds("events", ids);
        }
    }

    /**
     * Deletes rows from the attributes table by id.
     */
    private void deleteAttributesIds(List<String> ids) {
        if (eventDb != null) {
            eventDb.deleteItemsByIds("attributes", ids);
        }
    }

    /**
     * Deletes rows from the requests table by id.
     */
    private void deleteNetRequestsIds(List<String> ids) {
        if (eventDb != null) {
            eventDb.deleteItemsByIds("requests", ids);
        }
    }

    /**
     * Runs on the schedule thread. A null or zero remaining count is reloaded from the database,
     * so a timed run also sends rows when no flush is active. It reads at most 100 events, groups
     * them by session with that session's attributes, and calls sendEvents; with nothing to send
     * it only reposts itself.
     */
    Runnable requestSend = new Runnable() {
        @Override
        public void run() {

            if (sendingEventsCount == null || sendingEventsCount == 0) {
                // trying to restore count if something went wrong
                sendingEventsCount = eventDb.getEventsCount();
            }

            // query batch items (max count = 100)
            List<Event> batchList;
            // Example: 250 remaining reads 100 events, while 40 remaining reads 40.
            if (sendingEventsCount > 100) {
                batchList = getEvents(100L);
            } else {
                batchList = getEvents(sendingEventsCount);
            }

            if (batchList.isEmpty()) {
                // nothing to send, reschedule
                scheduleHandler.postDelayed(requestSend, eventsSendInterval);
            } else {
                // group the events by session
                List<Session> queryBatch = new ArrayList<>();
                for (String session_id : getSessionIdsInList(batchList)) {
                    // events of this session
                    List<Event> eventItems = readEventsBySessionIdInList(session_id, batchList);
                    // query attributes by session
                    List<Attribute> attributeItems = readAttributesBySessionId(session_id);
                    Session batchItem = createBatchItemBySession(session_id, eventItems, attributeItems);
                    queryBatch.add(batchItem);
                }
                // if no sessions found schedule and exit
                if (queryBatch.isEmpty()) {
                    scheduleHandler.postDelayed(requestSend, eventsSendInterval);
                } else {
                    sendEvents(queryBatch, requestScheduleListener);
                }
            }
        }
    };

    /**
     * Same loop for network requests, but without session grouping: at most 100 rows are read and
     * posted as one list.
     */
    Runnable netRequestSend = new Runnable() {
        @Override
        public void run() {

            if (sendingNetRequestsCount == null || sendingNetRequestsCount == 0) {
                // trying to restore count if something went wrong
                sendingNetRequestsCount = eventDb.getNetRequestCount();
            }

            // query batch items (max count = 100)
            List<NetRequest> batchList;
            if (sendingNetRequestsCount > 100) {
                batchList = getRequests(100L);
            } else {
                batchList = getRequests(sendingNetRequestsCount);
            }

            if (batchList.isEmpty()) {
                // nothing to send, reschedule
                scheduleHandler.postDelayed(netRequestSend, networkSendInterval);
            } else {
                sendNetRequests(batchList, netRequestScheduleListener);
            }
        }
    };

    /**
     * After a failure (reset false) it enters retry mode, ends the flush, zeroes the remaining
     * count so the next run reloads it, waits the doubled interval and prunes marked events. After
     * a success it leaves retry mode and waits the normal interval only if nothing remains and
     * fewer than 100 events are stored; otherwise it runs again at once. Example: remaining 0 but
     * 130 stored triggers an immediate run that reloads 130.
     */
    final RequestScheduleListener requestScheduleListener = new RequestScheduleListener() {
        @Override
        public void schedule(boolean reset) {
            // when request to server fail reset
            if (!reset) {
                isInEventRetryMode = true;
                flushingEvents = false;
                sendingEventsCount = 0L;
                scheduleHandler.postDelayed(requestSend, eventsSendInterval);
                // delete already sent events
                if (eventDb != null) {
                    eventDb.deleteSendEvents(10);
                }
            } else {
                isInEventRetryMode = false;
                if (sendingEventsCount == 0 && eventCount.get() < 100) {
                    flushingEvents = false;
                    scheduleHandler.postDelayed(requestSend, eventsSendInterval);
                    // delete already sent events
                    if (eventDb != null) {
                        eventDb.deleteSendEvents(10);
                    }
                } else {
                    // remove all checks from handler otherwise probably you can get multiply
                    // requests
                    scheduleHandler.removeCallbacks(requestSend);
                    scheduleHandler.post(requestSend);
                }
            }
        }
    };

    /**
     * Mirrors requestScheduleListener for network requests, without pruning, because successful
     * net requests are deleted straight away.
     */
    final RequestScheduleListener netRequestScheduleListener = new RequestScheduleListener() {
        @Override
        public void schedule(boolean reset) {
            // when request to server fail reset
            if (!reset) {
                isInNetRequestRetryMode = true;
                flushingNetRequests = false;
                sendingNetRequestsCount = 0L;
                scheduleHandler.postDelayed(netRequestSend, networkSendInterval);
                return;
            }
            isInNetRequestRetryMode = false;
            if (sendingNetRequestsCount == 0 && netRequestCount.get() < 100) {
                flushingNetRequests = false;
                scheduleHandler.postDelayed(netRequestSend, networkSendInterval);
            } else {
                // remove all checks from handler otherwise probably you can get multiply
                // requests
                scheduleHandler.removeCallbacks(netRequestSend);
                scheduleHandler.post(netRequestSend);
            }
        }
    };

    /**
     * Returns the current network-request endpoint; being static, it reflects the latest change
     * made by the endpoint action.
     */
    public static String getAnalyticsNetUrl() {
        return analyticsNetUrl;
    }
}
