package com.qihoo.gamecenter.sdk.suspend.log;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * The floating icon part's log: each argument is joined into one line and handed on to
 * TraceLogger.
 */
public class SuspendLogger {

    public static void log(String tag, Object... args) {
        TraceLogger.debug(tag, "", args);
    }

    public static void debug(String tag, Object... args) {
        TraceLogger.debug(tag, "", args);
    }

    public static void d(String tag, Object... args) {
        TraceLogger.debug(tag, "", args);
    }

    public static void error(String tag, Object... args) {
        TraceLogger.error(tag, "", args);
    }
}
