/*
 * Pairs an experiment id with the assigned variant. Gson maps the fields to "id" and "variant" for
 * storage and batch headers, and the Parcelable methods let lists of experiments travel as intent
 * extras to the analytics service.
 */
package com.renlenex.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An experiment the user takes part in and the variant chosen for it; sent in each batch header.
 */
public class Experiment implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("variant")
    private String variant;

    public Experiment(String id, String variant) {
        this.id = id;
        this.variant = variant;
    }

    /**
     * Reads the strings in the order writeToParcel writes them, id then variant; changing one
     * order without the other swaps the fields.
     */
    protected Experiment(Parcel in) {
        this.id = in.readString();
        this.variant = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getVariant() {
        return variant;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(variant);
    }

    /**
     * Parcelable needs this so a list sent with putParcelableArrayListExtra can be rebuilt on the
     * receiving side.
     */
    public static final Creator<Experiment> CREATOR = new Creator<Experiment>() {
        @Override
        public Experiment createFromParcel(Parcel in) {
            return new Experiment(in);
        }

        @Override
        public Experiment[] newArray(int size) {
            return new Experiment[size];
        }
    };
}
