/*
 * GSON is built once, with default settings, when the class loads, and every caller shares that
 * instance, which Gson allows across threads.
 */
package com.renlenex.analytics.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson the analytics library uses to write events, attributes, requests and batches.
 */
public final class DefaultGsonBuilder {
    private static final Gson GSON = new GsonBuilder().create();

    private DefaultGsonBuilder() {
    }

    public static Gson getDefaultGson() {
        return GSON;
    }
}
