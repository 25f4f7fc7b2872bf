package com.qihoo.gamecenter.sdk.social.dispatch.util;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * The dispatcher's log, handed on to TraceLogger.
 */
public class SocialLog {

    public static void log(String tag, Object... args) {
        TraceLogger.debug(tag, "", args);
    }
}
