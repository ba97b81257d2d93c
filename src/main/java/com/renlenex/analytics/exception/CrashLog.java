/*
 * Builds a crash report from a Throwable by capturing its printed stack trace, then stamps the
 * time and, when a context is given, the package name. Gson serializes the four fields under the
 * names shown.
 */
package com.renlenex.analytics.exception;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A crash report: the stack trace, whether it was fatal, when, and which app sent it.
 */
public class CrashLog {
    @SerializedName("stacktrace")
    private String stacktrace;
    @SerializedName("fatal")
    private boolean fatal;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("app")
    private String app;

    public static CrashLog getCrashLog(Context context, Throwable ex, boolean isFatal) {
        // With a null context the report is still built, and app stays null.
        CrashLog crashLog = getCrashLog(ex, isFatal);
        if (context != null) {
            crashLog.app = context.getPackageName();
        }
        return crashLog;
    }

    public static CrashLog getCrashLog(Throwable ex, boolean isFatal) {
        CrashLog crashLog = new CrashLog();
        StringWriter writer = new StringWriter();
        // The whole printed trace, causes included, is captured as text through a StringWriter.
        ex.printStackTrace(new PrintWriter(writer));
        crashLog.stacktrace = writer.toString();
        crashLog.fatal = isFatal;
        // The timestamp is when the report is built, not when ex was thrown.
        crashLog.timestamp = System.currentTimeMillis();
        return crashLog;
    }

    public String getStacktrace() {
        return stacktrace;
    }
}
