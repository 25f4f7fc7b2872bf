package com.qihoo.gamecenter.sdk.common.util;

/**
 * The cloud-play helper's log, handed on to TraceLogger.
 */
public class HmyLog {

    public static void log(String message) {
        TraceLogger.debug("HmyLog", "", message);
    }
}
