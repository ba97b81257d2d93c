/*
 * Debug screen that shows and edits the analytics settings held by PAanalytics.INSTANCE. onCreate
 * binds five switches to the current setting values and writes a switch's new state back when the
 * user clicks it. It also fills read-only labels with device, advertising, country, experiment and
 * segment info. Its buttons flush queued events and network requests, open ExperimentsActivity, or
 * restore defaults after a confirmation dialog. resetDefaults and onResume read values back from
 * PAanalytics, so the views follow its state rather than their own.
 */
package com.renlenex.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.palabs.fonty.R;

import com.renlenex.analytics.ui.ExperimentsActivity;
import com.renlenex.analytics.util.AnalyticsUtils;

/**
 * Activity for changing analytics modes.
 */
public class AnalyticsSettingsActivity extends Activity {

    private static final String TAG = AnalyticsSettingsActivity.class.getSimpleName();

    private TextView     segments;
    private TextView     libVersion;
    private TextView     deviceId;
    private TextView     advertisingId;
    private TextView     countryCode;
    /**
     * The switches are kept as fields because the click listeners and resetDefaults both reach
     * them after onCreate returns.
     */
    Switch               enableAnalytics;
    Switch               enableNetworkMonitoring;
    Switch               debugMode;
    private Button       flushEvents;
    private Button       flushNetworkMonitoring;
    Switch               requestDebugMode;
    Switch               directSendMode;
    private Button       experiments;
    private TextView     experimentsCount;
    private Button       reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics_settings);

        // getActionBar() returns null when the window has no action bar, for example under a theme
        // without one, so the title is only set when a bar exists.
        if (getActionBar() != null) {
            getActionBar().setTitle("Analytics");
        }

        enableAnalytics = (Switch) findViewById(R.id.analytics_enabled_checkbox);
        enableAnalytics.setChecked(PAanalytics.INSTANCE.isAnalyticsEnabled());
        // An OnClickListener fires only on user taps, unlike a checked-change listener, so the
        // setChecked calls here and in resetDefaults never write the value back a second time.
        enableAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every switch listener passes true as the second argument, while resetDefaults
                // passes false to the same setters.
                PAanalytics.INSTANCE.setAnalyticsEnabled(enableAnalytics.isChecked(), true);
            }
        });

        enableNetworkMonitoring = (Switch) findViewById(R.id.network_monitoring_enabled_checkbox);
        enableNetworkMonitoring.setChecked(PAanalytics.INSTANCE.isNetworkMonitoringEnabled());
        enableNetworkMonitoring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PAanalytics.INSTANCE.setNetworkMonitoringEnabled(enableNetworkMonitoring.isChecked(), true);
            }
        });

        debugMode = (Switch) findViewById(R.id.debug_mode_checkbox);
        debugMode.setChecked(PAanalytics.INSTANCE.isAnalyticsDebugMode());
        debugMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PAanalytics.INSTANCE.setAnalyticsDebugMode(debugMode.isChecked(), true);
            }
        });

        requestDebugMode = (Switch) findViewById(R.id.request_debug_mode_checkbox);
        requestDebugMode.setChecked(PAanalytics.INSTANCE.isNetworkMonitoringDebugMode());
        requestDebugMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PAanalytics.INSTANCE.setNetworkMonitoringDebugMode(requestDebugMode.isChecked(), true);
            }
        });

        directSendMode = (Switch) findViewById(R.id.direct_send_mode_checkbox);
        directSendMode.setChecked(PAanalytics.INSTANCE.isDirectSendMode());
        directSendMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PAanalytics.INSTANCE.setDirectSendMode(directSendMode.isChecked(), true);
            }
        });

        libVersion = (TextView) findViewById(R.id.lib_version);
        libVersion.setText("Lib version" + "\n" + "3.1.10");

        // Each info label is a caption, a newline, then the value, so the caption sits on its own
        // row.
        deviceId = (TextView) findViewById(R.id.device_id);
        String deviceIdString = "Device id" + "\n" + AnalyticsUtils.getDeviceId(getApplicationContext());
        deviceId.setText(deviceIdString);

        advertisingId = (TextView) findViewById(R.id.advertising_id);
        // Read straight from the "com.renlenex.analytics" preferences; it shows as an empty value
        // until an advertising id has been stored under "advertising_id".
        String advertisingIdString = "Advertising id" + "\n" + getApplicationContext().
                getSharedPreferences("com.renlenex.analytics", Context.MODE_PRIVATE).
                getString("advertising_id", "");
        advertisingId.setText(advertisingIdString);

        countryCode = (TextView) findViewById(R.id.country_code);
        // Device id and country code come from AnalyticsUtils with the application context and are
        // read only once per onCreate.
        String countryCodeString = "Country code" + "\n" + AnalyticsUtils.getCountryCode(getApplicationContext());
        countryCode.setText(countryCodeString);

        // onResume runs right after onCreate and replaces this text, so the onResume wording is
        // what stays on screen.
        experimentsCount = (TextView) findViewById(R.id.experiments_count);
        String involvedExperimentsCountString =
                "Involved experiments" + "\n" + PAanalytics.INSTANCE.getInvolvedExperimentsCount();
        experimentsCount.setText(involvedExperimentsCountString);

        segments = (TextView) findViewById(R.id.segments);
        String segmentsString =
                "Segments" + PAanalytics.INSTANCE.getSegments();
        // Turns a bracketed, comma-separated string into one segment per row. If getSegments()
        // gives "[a, b]", the text becomes "Segments", newline, "a", newline, "b". A segment name
        // that itself contains ", " is split as well.
        segments.setText(segmentsString.replace(", ", "\n").replace("[", "\n").replace("]", ""));

        flushEvents = (Button) findViewById(R.id.events_flush_button);
        flushEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button and the next one only call into PAanalytics and do not update any
                // view.
                PAanalytics.INSTANCE.flushEvents();
            }
        });

        flushNetworkMonitoring = (Button) findViewById(R.id.network_monitoing_flush_button);
        flushNetworkMonitoring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PAanalytics.INSTANCE.flushNetRequest();
            }
        });

        experiments = (Button) findViewById(R.id.experiments_button);
        experiments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ExperimentsActivity.class);
                startActivity(intent);
            }
        });

        reset = (Button) findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(AnalyticsSettingsActivity.this);
                builder.setMessage("Are you sure you want to reset?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Runs only after the user taps Yes. unlock is called before the
                                // defaults are written.
                                PAanalytics.INSTANCE.unlock();
                                resetDefaults();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog restartDialog = builder.create();
                restartDialog.show();

            }
        });


    }

    /**
     * Restores the defaults: analytics and network monitoring on, both debug modes off, and direct
     * send off. The switches are then set from the getters rather than from these literals, so
     * they show whatever PAanalytics actually holds after the writes.
     */
    final void resetDefaults(){
        PAanalytics.INSTANCE.setAnalyticsEnabled(true, false);
        PAanalytics.INSTANCE.setNetworkMonitoringEnabled(true, false);
        PAanalytics.INSTANCE.setAnalyticsDebugMode(false, false);
        PAanalytics.INSTANCE.setNetworkMonitoringDebugMode(false, false);
        PAanalytics.INSTANCE.setDirectSendMode(false, false);
        // Refresh views
        enableAnalytics.setChecked(PAanalytics.INSTANCE.isAnalyticsEnabled());
        enableNetworkMonitoring.setChecked(PAanalytics.INSTANCE.isNetworkMonitoringEnabled());
        debugMode.setChecked(PAanalytics.INSTANCE.isAnalyticsDebugMode());
        requestDebugMode.setChecked(PAanalytics.INSTANCE.isNetworkMonitoringDebugMode());
        directSendMode.setChecked(PAanalytics.INSTANCE.isDirectSendMode());
    }

    /**
     * Re-reads the experiment count each time the screen comes to the foreground, such as after
     * returning from ExperimentsActivity. The segments and other labels are not refreshed here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String involvedExperimentsCountString =
                "Involved experiments count" + "\n" + PAanalytics.INSTANCE.getInvolvedExperimentsCount();
        experimentsCount.setText(involvedExperimentsCountString);
    }
}
