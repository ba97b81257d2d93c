package com.renlenex.analytics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wall-clock stopwatch; every reading comes from System.currentTimeMillis, so changes to the
 * device clock shift the results.
 */
public class TimeInterval implements Parcelable {

    public static final Creator<TimeInterval> CREATOR = new Creator<TimeInterval>() {
        @Override
        public TimeInterval createFromParcel(Parcel source) {
            return new TimeInterval(source);
        }

        @Override
        public TimeInterval[] newArray(int size) {
            return new TimeInterval[size];
        }
    };

    //current time since epoch, miliseconds; 0 while paused
    private long startTime;

    //accumulated running time, miliseconds
    private long totalTime;

    private void start() {
        totalTime = 0;
        startTime = System.currentTimeMillis();
    }

    /**
     * Pause timer
     */
    public void pause() {
        // A second pause adds nothing, as the running span was already added.
        if (startTime != 0) {
            totalTime += System.currentTimeMillis() - startTime;
            startTime = 0;
        }
    }

    /**
     * Get started or purged timer. Can be used to unpause timer
     */
    public void resume() {
        // A zero total means nothing has accumulated yet, so the timer restarts from scratch.
        if (totalTime == 0) {
            start();
        } else {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * @return time interval in seconds
     */
    public long totalSec() {
        // Integer division truncates, so 1999 ms gives 1 second. While paused only the total counts.
        return (totalTime + (startTime == 0 ? 0 : System.currentTimeMillis() - startTime)) / 1000;
    }

    /**
     * Start timer
     */
    public TimeInterval() {
        start();
    }

    public TimeInterval(Parcel source) {
        startTime = source.readLong();
        totalTime = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor, which reads startTime then totalTime.
        dest.writeLong(startTime);
        dest.writeLong(totalTime);
    }
}
