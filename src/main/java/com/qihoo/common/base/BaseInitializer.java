package com.qihoo.common.base;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * The start of the SDK's base libraries, once per process.
 */
public class BaseInitializer {

    private static boolean initialized = false;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        TraceLogger.debug("BaseInitializer", "base libraries started");
    }
}
