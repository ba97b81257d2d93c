/*
 * Builds one request's text trace in a StringBuilder. Each log method checks isEnabled first,
 * formats its text, and passes it to appendLog, which adds a leading newline. startTime is
 * package-visible and read only by logCompletion to measure elapsed time.
 */
package com.renlenex.common.request;

import garteto.debug.DebugConfig;

/**
 * Builds a text log for one request. Every method does nothing unless both
 * DebugConfig.enabled and the instance flag are true.
 */
public final class RequestLogger {
    private boolean enabled = true;
    long startTime;
    long lastTime;
    long createdTime;
    private StringBuilder log = new StringBuilder();

    public final boolean isEnabled() {
        return DebugConfig.enabled && enabled;
    }

    public final void logCacheHit() {
        if (!isEnabled()) {
            return;
        }
        appendLog("\nFrom cache");
    }

    public final void logError(String error, boolean detailed) {
        if (!isEnabled()) {
            return;
        }
        StringBuilder sbuilder = new StringBuilder(String.valueOf(error));
        // The prefix is inserted after the message is built, so a null error still prints as
        // "null".
        sbuilder.insert(0, "\nError:");
        if (detailed) {
            sbuilder.append("\n#######################################################\n");
        }
        appendLog(sbuilder.toString());
    }

    public final void logCompletion() {
        if (!isEnabled()) {
            return;
        }
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("\nDone in:")
                .append(formatElapsed(this.startTime, System.currentTimeMillis()))
                .append(" seconds\n");
        sbuilder.append("#######################################################\n");
        appendLog(sbuilder.toString());
    }

    final void appendLog(String line) {
        // Recreates a null buffer, so appending never fails on it.
        if (log == null) {
            log = new StringBuilder();
        }

        log.append('\n');
        log.append(line);
    }

    static String formatElapsed(long startTime, long endTime) {
        // Example: start 1000 and end 3500 give "2.500". With no locale given, the decimal mark
        // follows the default locale.
        return String.format("%.3f", (endTime - startTime) / 1000.0f);
    }
}
