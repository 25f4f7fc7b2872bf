package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * The pay part's log: each argument is joined into one line and handed on to TraceLogger.
 */
public class PayLog {

    /**
     * Turns the log on when the channel key allows it (TraceLogger's own check) and names the
     * trace file after the given mode.
     */
    public static void setDebugMode(Context context, String mode) {
        TraceLogger.enableLogging(context);
        TraceLogger.setTraceSuffix(context, mode);
    }

    public static void log(String tag, Object... args) {
        TraceLogger.debug(tag, "", args);
    }

    public static void debug(String tag, Object... args) {
        TraceLogger.debug(tag, "", args);
    }

    public static void d(String tag, Object... args) {
        TraceLogger.debug(tag, "", args);
    }

    public static void info(String tag, Object... args) {
        TraceLogger.info(tag, "", args);
    }

    public static void warn(String tag, Object... args) {
        TraceLogger.warn(tag, "", args);
    }

    public static void error(String tag, Object... args) {
        TraceLogger.error(tag, "", args);
    }
}
