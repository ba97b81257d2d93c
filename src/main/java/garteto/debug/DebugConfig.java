/*
 * enabled is a public static switch read on every call, so a change applies from the next message;
 * all output goes to Logcat under one tag.
 */
package garteto.debug;

import android.util.Log;

import java.util.Arrays;

/**
 * The app's debug switch and its debug log.
 */
public final class DebugConfig {
    private static final String TAG = "DebugConfig";
    public static boolean enabled = false;

    private DebugConfig() {
    }

    /** message is a format when it holds '%', else the args follow it. Logged only when enabled. */
    public static void log(String message, Object... args) {
        if (enabled) {
            // E.g. log("Request %s failed: %s", tag, e) is formatted, while log("loaded", 3, 4)
            // gives "loaded [3, 4]".
            Log.d(TAG, message.contains("%") ? String.format(message, args)
                    : args.length == 0 ? message : message + " " + Arrays.toString(args));
        }
    }
}
