/*
 * Maps a Gson-read reply whose "data" array becomes a list of SettingsExperiment and whose
 * "status" string is checked against "OK".
 */
package com.renlenex.analytics.ui.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExperimentsResponse {

    private static final String STATUS_OK = "OK";

    @SerializedName("data")
    private List<SettingsExperiment> experiments;
    @SerializedName("status")
    private String status;

    public List<SettingsExperiment> getExperiments() {
        // A missing "data" field yields a new empty list on each call, so adding to it does not
        // change this object.
        return experiments == null ? new ArrayList<SettingsExperiment>() : experiments;
    }

    public void setExperiments(List<SettingsExperiment> experiments) {
        this.experiments = experiments;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Case-sensitive and null-safe: a null or "ok" status gives false.
     */
    public boolean isStatusOk() {
        return STATUS_OK.equals(status);
    }
}
