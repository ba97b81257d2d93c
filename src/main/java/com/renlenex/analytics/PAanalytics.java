/*
 * Each public setter writes a flag and starts the service with an intent carrying the new value,
 * but only when the write succeeds; the getters read the same preferences. init must run first:
 * before it, context and preferences are null, so send drops every intent, setters store nothing
 * and getters return their defaults. The experiment list lives both in memory and as JSON in
 * preferences, and init reloads it.
 */
package com.renlenex.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.renlenex.analytics.data.Attribute;
import com.renlenex.analytics.data.NetRequest;
import com.renlenex.analytics.event.AnalyticsEvent;
import com.renlenex.analytics.services.PAanalyticsService;
import com.renlenex.analytics.services.ServiceConstants;
import com.renlenex.analytics.util.DefaultGsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's hub: keeps the flags (in the "com.renlenex.analytics" preferences, so
 * PAanalyticsService can read them at once), starts PAanalyticsService and hands it what is logged
 * through the intent actions it reads. A flag or experiment list set with lock=true (a user's choice
 * on the settings screens) is not changed by later calls with lock=false until unlock().
 */
public enum PAanalytics {
    /**
     * The single enum constant serves as the process-wide instance.
     */
    INSTANCE;

    private static final String ENABLED = "analytics_enabled";
    /**
     * Uses the service's own constant as the key, so both sides read the same preference.
     */
    private static final String NET_ENABLED = ServiceConstants.NET_MONITORING_ENABLED;
    private static final String DEBUG = "analytics_debug_mode";
    private static final String NET_DEBUG = "net_monitoring_debug_mode";
    private static final String DIRECT_SEND = "direct_send_mode";
    private static final String EXPERIMENTS = "involved_experiments";

    private Context context;
    private SharedPreferences preferences;
    private AnalyticsListener listener;
    /**
     * Replaced as a whole by init and setInvolvedExperiments, never edited in place.
     */
    private List<Experiment> experiments = new ArrayList<>();
    private final List<String> segments = new ArrayList<>();

    /**
     * settings holds extras for the service: "market" goes with the init action, and
     * "session_timeout"/"send_interval" (ms, int) are sent when present.
     */
    public void init(Context context, Bundle settings, AnalyticsListener listener) {
        // The application context is kept, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        preferences = this.context.getSharedPreferences(ServiceConstants.ANALYTICS_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Restores what setInvolvedExperiments saved; with no saved value, "[]" parses to an empty
        // list.
        experiments = DefaultGsonBuilder.getDefaultGson().fromJson(preferences.getString(EXPERIMENTS, "[]"),
                new TypeToken<List<Experiment>>() { }.getType());
        Intent init = new Intent(ServiceConstants.SET_PA_ANALYTICS_SERVICE_INIT_ACTION);
        if (settings != null) {
            init.putExtras(settings);
            if (settings.containsKey(ServiceConstants.SESSION_TIMEOUT)) {
                // The timeout and interval intents carry the whole settings bundle, not just their
                // own key, and are started before the init intent.
                send(new Intent(ServiceConstants.SET_PA_SESSION_TIME_OUT_ACTION).putExtras(settings));
            }
            if (settings.containsKey(ServiceConstants.SEND_INTERVAL)) {
                send(new Intent(ServiceConstants.SET_PA_ANALYTICS_SEND_INTERVAL_ACTION).putExtras(settings));
            }
        }
        send(init);
        // Lifecycle callbacks can only be registered on an Application; if the application context
        // is not one, foreground tracking is skipped.
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new ForegroundTracker());
        }
    }

    public void logEvent(AnalyticsEvent event) {
        // A timestamp set by the caller is kept; otherwise the event is stamped when logged here,
        // not when the service handles it.
        if (!event.isTimeStampSet()) {
            event.setTimeStamp(System.currentTimeMillis());
        }
        // The listener sees every event synchronously, whatever the enabled flag says, since no
        // flag is checked here.
        if (listener != null) {
            listener.onEvent(event);
        }
        // Events cross to the service as JSON strings made by the shared Gson.
        send(new Intent(ServiceConstants.LOG_EVENT_ACTION)
                .putExtra(ServiceConstants.ANALYTICS_EVENT, DefaultGsonBuilder.getDefaultGson().toJson(event)));
    }

    public void logAttribute(Attribute attribute) {
        if (listener != null) {
            listener.onAttribute(attribute);
        }
        send(new Intent(ServiceConstants.LOG_ATTRIBUTE_ACTION)
                .putExtra(ServiceConstants.ATTRIBUTE, DefaultGsonBuilder.getDefaultGson().toJson(attribute)));
    }

    public void logRequest(NetRequest netRequest) {
        if (listener != null) {
            listener.onRequest(netRequest);
        }
        send(new Intent(ServiceConstants.LOG_REQUEST_ACTION)
                .putExtra(ServiceConstants.NETWORK_REQUEST, DefaultGsonBuilder.getDefaultGson().toJson(netRequest)));
    }

    public void flushEvents() {
        send(new Intent(ServiceConstants.FLUSH_EVENTS));
    }

    public void flushNetRequest() {
        send(new Intent(ServiceConstants.FLUSH_NET_REQUESTS));
    }

    public boolean isAnalyticsEnabled() {
        return get(ENABLED, true);
    }

    public void setAnalyticsEnabled(boolean enabled, boolean lock) {
        // The service hears of the change only if set stored it, so an unlocked call against a
        // locked flag sends nothing.
        if (set(ENABLED, enabled, lock)) {
            send(new Intent(ServiceConstants.SET_PA_ANALYTICS_ENABLED_ACTION).putExtra(ServiceConstants.MONITORING_ENABLED, enabled));
        }
    }

    public boolean isNetworkMonitoringEnabled() {
        // Defaults to false, unlike analytics itself, which defaults to true.
        return get(NET_ENABLED, false);
    }

    public void setNetworkMonitoringEnabled(boolean enabled, boolean lock) {
        if (set(NET_ENABLED, enabled, lock)) {
            send(new Intent(ServiceConstants.SET_PA_NET_MONITORING_ENABLED_ACTION).putExtra(ServiceConstants.NET_MONITORING_ENABLED, enabled));
        }
    }

    public boolean isAnalyticsDebugMode() {
        return get(DEBUG, false);
    }

    public void setAnalyticsDebugMode(boolean debugMode, boolean lock) {
        if (set(DEBUG, debugMode, lock)) {
            send(new Intent(ServiceConstants.SET_DEBUG_MODE_ACTION).putExtra(ServiceConstants.DEBUG_MODE, debugMode));
        }
    }

    public boolean isNetworkMonitoringDebugMode() {
        return get(NET_DEBUG, false);
    }

    public void setNetworkMonitoringDebugMode(boolean debugMode, boolean lock) {
        set(NET_DEBUG, debugMode, lock);
    }

    public boolean isDirectSendMode() {
        return get(DIRECT_SEND, false);
    }

    public void setDirectSendMode(boolean directSend, boolean lock) {
        if (set(DIRECT_SEND, directSend, lock)) {
            send(new Intent(ServiceConstants.SET_DIRECT_SEND_MODE_ACTION).putExtra(ServiceConstants.DIRECT_SEND_MODE, directSend));
        }
    }

    /** Drops the locks the settings screen put on the flags. */
    public void unlock() {
        // Only the _lock keys are removed; the stored values stay and can now be overwritten by
        // unlocked calls.
        if (preferences != null) {
            preferences.edit().remove(ENABLED + "_lock").remove(NET_ENABLED + "_lock").remove(DEBUG + "_lock")
                    .remove(NET_DEBUG + "_lock").remove(DIRECT_SEND + "_lock").remove(EXPERIMENTS + "_lock").apply();
        }
    }

    public int getInvolvedExperimentsCount() {
        return experiments.size();
    }

    public List<String> getSegments() {
        return segments;
    }

    /** The variant of the involved experiment with this id, or null. */
    public String getExperimentVariant(String experimentId) {
        // Linear search; when ids repeat, the first match wins.
        for (Experiment experiment : experiments) {
            if (experiment.getId().equals(experimentId)) {
                return experiment.getVariant();
            }
        }
        return null;
    }

    public void setInvolvedExperiments(List<Experiment> experiments, boolean lock) {
        // Same lock rule as set: an unlocked call cannot replace a list stored with lock=true.
        if (preferences == null || (!lock && preferences.getBoolean(EXPERIMENTS + "_lock", false))) {
            return;
        }
        // Copied so later changes to the caller's list do not alter the stored experiments.
        this.experiments = new ArrayList<>(experiments);
        preferences.edit().putString(EXPERIMENTS, DefaultGsonBuilder.getDefaultGson().toJson(experiments))
                .putBoolean(EXPERIMENTS + "_lock", lock).apply();
        // The service gets its own ArrayList copy as Parcelable extras.
        send(new Intent(ServiceConstants.UPDATE_EXPERIMENTS_ACTION)
                .putParcelableArrayListExtra(ServiceConstants.EXPERIMENTS, new ArrayList<>(experiments)));
    }

    private boolean get(String key, boolean defaultValue) {
        return preferences == null ? defaultValue : preferences.getBoolean(key, defaultValue);
    }

    /** Stores the flag unless it is locked and this call does not lock; true if stored. */
    private boolean set(String key, boolean value, boolean lock) {
        // For example, setAnalyticsEnabled(false, true) then setAnalyticsEnabled(true, false): the
        // second call finds analytics_enabled_lock true and returns false, so analytics stays off
        // until unlock().
        if (preferences == null || (!lock && preferences.getBoolean(key + "_lock", false))) {
            return false;
        }
        // apply writes to disk in the background, but later reads through preferences see the new
        // value at once.
        preferences.edit().putBoolean(key, value).putBoolean(key + "_lock", lock).apply();
        return true;
    }

    private void send(Intent intent) {
        if (context != null) {
            // Every message is an explicit startService aimed at PAanalyticsService; before init,
            // with no context, it is dropped silently.
            context.startService(intent.setClass(context, PAanalyticsService.class));
        }
    }

    /** Tells the service when the app comes to the foreground and leaves it. */
    private static final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // Fires for every activity, so moving between activities also sends APP_STARTED and
            // APP_STOPPED.
            INSTANCE.send(new Intent(ServiceConstants.APP_STARTED));
        }

        @Override
        public void onActivityStopped(Activity activity) {
            INSTANCE.send(new Intent(ServiceConstants.APP_STOPPED));
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
