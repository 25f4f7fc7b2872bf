package com.qihoo.gamecenter.sdk.common.util;

/**
 * The common part's log: each argument is joined into one line and handed on to TraceLogger.
 */
public class CommonLog {

    public static void log(String tag, Object... args) {
        TraceLogger.debug(tag, "", args);
    }

    public static void debug(String tag, Object... args) {
        TraceLogger.debug(tag, "", args);
    }

    public static void info(String tag, Object... args) {
        TraceLogger.info(tag, "", args);
    }

    public static void error(String tag, Object... args) {
        TraceLogger.error(tag, "", args);
    }

    public static void d(String tag, Object... args) {
        TraceLogger.debug(tag, "", args);
    }

    public static void i(String tag, Object... args) {
        TraceLogger.info(tag, "", args);
    }

    public static void w(String tag, Object... args) {
        TraceLogger.warn(tag, "", args);
    }

    public static void e(String tag, Object... args) {
        TraceLogger.error(tag, "", args);
    }
}
