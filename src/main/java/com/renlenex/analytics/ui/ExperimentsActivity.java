/*
 * Shows the list of experiments and lets the user force a variant for each one. onCreate first
 * fills the adapter from a JSON copy cached in SharedPreferences, then initAllExperiments fetches
 * the list through NetService. It puts "none" in front of each experiment's variants, applies any
 * variant PAanalytics already holds, swaps the adapter data on the UI thread and rewrites the
 * cache. Tapping a row opens SelectVariantActivity, and onActivityResult stores the pick, pushes
 * the active selections to PAanalytics and rewrites the cache. The isFirstTime flag decides
 * whether the spinner and the retry dialog appear.
 */
package com.renlenex.analytics.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlenex.analytics.PAanalytics;
import com.palabs.fonty.R;
import com.renlenex.analytics.networking.NetRequestCallback;
import com.renlenex.analytics.networking.NetService;
import com.renlenex.analytics.networking.Request;
import com.renlenex.analytics.ui.adapter.ExperimentsAdapter;
import com.renlenex.analytics.ui.model.ExperimentsResponse;
import com.renlenex.analytics.ui.model.SettingsExperiment;
import com.renlenex.analytics.util.AnalyticsUtils;
import com.renlenex.analytics.util.DefaultGsonBuilder;

import java.util.List;

public class ExperimentsActivity extends Activity {
    /**
     * Request code that onActivityResult matches to recognise the variant picker's result.
     */
    private final int REQUEST_CODE_SELECT_VARIANT = 69;

    private static final String PREFERENCE_KEY_ALL_EXPERIMENTS = "all_experiments";
    /**
     * Built once, when the class loads, from the "server.url" system property or its default;
     * initAllExperiments appends the query string.
     */
    private static final String EXPERIMENTS_URL = System.getProperty("server.url", "https://analytics.example") + "/api/v1/experiments";
    ListView listView;
    ProgressBar progressBar;
    ExperimentsAdapter adapter;
    Gson gson = DefaultGsonBuilder.getDefaultGson();
    SharedPreferences preferences;
    /**
     * Stays true until a cached list has been shown. While it is true, loading hides the list
     * behind the spinner and any failure opens the retry dialog; once it is false, a failed
     * refresh leaves the cached rows on screen.
     */
    boolean isFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experiments);
        if (getActionBar() != null) getActionBar().setTitle("Experiments");
        preferences = getSharedPreferences("com.renlenex.analytics", MODE_PRIVATE);
        listView = (ListView) findViewById(R.id.experiments_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        adapter = new ExperimentsAdapter(getApplicationContext());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), SelectVariantActivity.class);
                // The variants go as a JSON string and the row position goes as EXTRA_INDEX, so
                // the result can be written back to the same row.
                intent.putExtra(SelectVariantActivity.EXTRA_VARIANTS, DefaultGsonBuilder.getDefaultGson().toJson(adapter.getData().get(position).getVariants()));
                intent.putExtra(SelectVariantActivity.EXTRA_SELECTED, adapter.getData().get(position).getSelectedVariantIndex());
                intent.putExtra(SelectVariantActivity.EXTRA_INDEX, position);
                startActivityForResult(intent, REQUEST_CODE_SELECT_VARIANT);
            }
        });

        // Show the cached experiments right away while the fresh list loads
        if (preferences.contains(PREFERENCE_KEY_ALL_EXPERIMENTS) && !preferences.getString(PREFERENCE_KEY_ALL_EXPERIMENTS, "").isEmpty()) {
            // The cache counts only when the key holds a non-empty string, so an empty saved value
            // still shows the spinner and the error dialog.
            isFirstTime = false;
            // The TypeToken keeps the generic element type, so Gson builds SettingsExperiment
            // objects rather than generic maps.
            List<SettingsExperiment> experimentsList = gson.fromJson(preferences.getString(PREFERENCE_KEY_ALL_EXPERIMENTS, ""), new TypeToken<List<SettingsExperiment>>() {
            }.getType());
            adapter.setData(experimentsList);
            adapter.notifyDataSetChanged();
            listView.setVisibility(ListView.VISIBLE);
            progressBar.setVisibility(ProgressBar.GONE);
        }
        // The fetch runs even when the cache was shown, and its result replaces the cached rows.
        initAllExperiments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_VARIANT && resultCode == RESULT_OK) {
            // The row index comes back from the picker (default 0), and the chosen variant string,
            // not a position, is passed to the setter.
            adapter.getData().get(data.getIntExtra(SelectVariantActivity.EXTRA_INDEX, 0)).setSelectedVariantIndex(data.getStringExtra(SelectVariantActivity.EXTRA_VARIANT));
            adapter.notifyDataSetChanged();
            // getExperiments leaves out rows set to "none", so PAanalytics receives only
            // experiments that have a real variant.
            PAanalytics.INSTANCE.setInvolvedExperiments(adapter.getExperiments(), true);
            // Rewriting the cache keeps the choice on the next open; apply writes in the
            // background.
            preferences.edit().putString(PREFERENCE_KEY_ALL_EXPERIMENTS, gson.toJson(adapter.getData())).apply();
        }
    }

    public void initAllExperiments() {
        if (isFirstTime) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            listView.setVisibility(ListView.GONE);
        }

        // Offline, the dialog's Retry sends the request, so none is sent now.
        if (!AnalyticsUtils.isOnline(getApplicationContext())) {
            showErrorDialog();
            return;
        }

        // Asks only for this platform and this app's package name.
        final Request request = new Request(EXPERIMENTS_URL + "?platform=android&app=" + getApplicationContext().getPackageName());
        // NetService is created on first use if no other code has done so.
        if (NetService.getInstance() == null) {
            NetService.init(getApplicationContext());
        }

        NetService.getInstance().doGetRequest(request, new NetRequestCallback() {
            @Override
            public void onSuccess(String responseString, Request r) {
                // A response that parses but reports a bad status is handled the same way as a
                // network failure.
                ExperimentsResponse server = gson.fromJson(responseString, ExperimentsResponse.class);
                if (!server.isStatusOk()) {
                    showErrorDialog();
                } else {
                    final List<SettingsExperiment> experiments = server.getExperiments();
                    for (SettingsExperiment experiment : experiments) {
                        // "none" lets the user leave the experiment without a variant
                        experiment.getVariants().add(0, "none");
                        // When PAanalytics already holds a variant for this id, the row starts on
                        // that variant.
                        if (PAanalytics.INSTANCE.getExperimentVariant(experiment.getId()) != null)
                            experiment.setSelectedVariantIndex(PAanalytics.INSTANCE.getExperimentVariant(experiment.getId()));
                    }
                    // runOnUiThread makes sure the adapter and views change on the main thread,
                    // whatever thread runs the callback.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setData(experiments);
                                adapter.notifyDataSetChanged();
                                if (isFirstTime) {
                                    listView.setVisibility(ListView.VISIBLE);
                                    progressBar.setVisibility(ProgressBar.GONE);
                                }
                            }
                        });
                    }

                    // The saved JSON already includes the added "none" entries, so cached lists
                    // also have "none" at index 0.
                    preferences.edit().putString(PREFERENCE_KEY_ALL_EXPERIMENTS, gson.toJson(experiments)).apply();
                }

            }

            @Override
            public void onFailure(Exception exception, Request request) {
                showErrorDialog();
            }
        });
    }

    /**
     * Runs only while no cached list is shown and the activity is not finishing. Retry calls
     * initAllExperiments again and Cancel closes the screen. For example, opening the screen
     * offline with no cache shows the spinner and then this dialog, and pressing Retry while still
     * offline shows it again.
     */
    final void showErrorDialog() {
        if (isFirstTime && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ExperimentsActivity.this);
                    builder.setMessage("Please check your internet connection")
                            .setPositiveButton("Retry?", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    initAllExperiments();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    builder.create().show();
                }
            });
        }
    }


}
