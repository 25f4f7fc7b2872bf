package com.qihoo.gamecenter.sdk.hook;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * The developers' debug lines: written to the trace log (TraceLogger).
 */
public class DebugLog {

    public static void log(String tag, String message) {
        TraceLogger.debug(tag, message);
    }

    public static void logMessage(String message) {
        TraceLogger.debug("DebugLog", message);
    }

    public static void print(String message) {
        TraceLogger.debug("DebugLog", message);
    }
}
