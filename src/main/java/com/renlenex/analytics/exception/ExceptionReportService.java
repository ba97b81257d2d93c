/*
 * Turns a Throwable into a CrashLog and posts it as JSON to a crash endpoint. Each report overload
 * builds or accepts a CrashLog and passes it to sendStackTrace. sendStackTrace logs the stack
 * trace and, unless the analytics singleton is in debug mode, queues an asynchronous POST with no
 * callback through the shared NetService. The target URL is static state that setCrashLoggingUrl
 * replaces for all later sends.
 */
package com.renlenex.analytics.exception;

import android.content.Context;

import com.renlenex.analytics.PAanalytics;
import com.renlenex.analytics.networking.NetService;
import com.renlenex.analytics.networking.Request;
import com.renlenex.analytics.util.AnalyticsUtils;
import com.renlenex.analytics.util.DefaultGsonBuilder;

public class ExceptionReportService {

    private static final String TAG = ExceptionReportService.class.getSimpleName();
    private static final String CRASH_LOGGING_URL = System.getProperty("server.url", "https://analytics.example") + "/crash";
    private static String crashLoggingUrl = CRASH_LOGGING_URL;

    public static void report(Context context, Throwable ex, boolean isFatal) {

        CrashLog crashLog = CrashLog.getCrashLog(context, ex, isFatal);

        sendStackTrace(crashLog);
    }

    public static void report(Throwable ex, boolean isFatal) {

        CrashLog crashLog = CrashLog.getCrashLog(ex, isFatal);

        sendStackTrace(crashLog);
    }

    public static void report(CrashLog crashLog) {

        sendStackTrace(crashLog);
    }

    public static void sendStackTrace(CrashLog crashLog) {

        sendStackTrace(crashLoggingUrl, crashLog);
    }

    public static void sendStackTrace(final String crashUrl, CrashLog crashLog) {

        if (crashLog == null) {
            return;
        }

        // Only the stack trace is serialized for the log line; the POST below sends the whole
        // CrashLog as its body.
        String sendStackObject = DefaultGsonBuilder.getDefaultGson().toJson(crashLog.getStacktrace());

        AnalyticsUtils.logger(TAG, "sending crash: " + sendStackObject);

        if (!PAanalytics.INSTANCE.isAnalyticsDebugMode()) {

            Request request = new Request(crashUrl);
            request.addBody(crashLog);

            NetService.getInstance().doPostRequest(request, null);
        }
    }

    public static void setCrashLoggingUrl(String crashLoggingUrl) {
        ExceptionReportService.crashLoggingUrl = crashLoggingUrl;
    }
}
