/*
 * Activity base that, on each resume, initializes and loads app settings while they are not marked
 * checked and a network is available, keeping that flag across recreation.
 */
package com.renlenex.commonsui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renlenex.common.util.NetworkUtils;

import garteto.settings.AppSettings;

/**
 * Base activity that loads cloud settings once a network connection is available
 */

public class BaseActivity extends AppCompatActivity {

    protected boolean cloudSettingsChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key check keeps the default false when the bundle lacks the flag.
        if(savedInstanceState != null && savedInstanceState.containsKey("cloudSettingsChecked")){
            cloudSettingsChecked = savedInstanceState.getBoolean("cloudSettingsChecked");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a network nothing is loaded, so the next resume checks again.
        if(!cloudSettingsChecked && NetworkUtils.isNetworkAvailable(this)){
            AppSettings.init();
            AppSettings.load(new CloudSettingsListener(this));
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key that onCreate reads back.
        outState.putBoolean("cloudSettingsChecked", cloudSettingsChecked);
    }
}
