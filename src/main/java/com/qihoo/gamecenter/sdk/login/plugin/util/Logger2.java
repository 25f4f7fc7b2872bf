package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * The login part's log, handed on to TraceLogger.
 */
public class Logger2 {

    public static boolean isEnabled() {
        return TraceLogger.isDebugEnabled();
    }

    public static void log(String tag, Object... args) {
        TraceLogger.debug(tag, "", args);
    }

    public static void debug(String tag, Object... args) {
        TraceLogger.debug(tag, "", args);
    }

    public static void debugError(String tag, Object... args) {
        TraceLogger.debug(tag, "", args);
    }

    public static void error(String tag, Object... args) {
        TraceLogger.error(tag, "", args);
    }
}
