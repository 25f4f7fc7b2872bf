package com.qihoo.gamecenter.sdk.hook;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * The lines of the SDK's hooks, as warnings of the trace log (TraceLogger).
 */
public class HookLog {

    public static void log(String tag, String message) {
        TraceLogger.warn(tag, message);
    }
}
