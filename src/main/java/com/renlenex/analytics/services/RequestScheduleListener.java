/*
 * Single-method callback for scheduling that takes one boolean append flag.
 */
package com.renlenex.analytics.services;

public interface RequestScheduleListener {
    void schedule(boolean append);
}
