package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * The download part's log: a tag put before each line, written only in debug mode.
 */
public class DownloadUtils {
    private static String tag = "";
    private static boolean debug = false;

    public static void init(Context context) {
        DownloadEnv.init(context);
    }

    public static void setTag(String value) {
        tag = value == null ? "" : value;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void log(String text) {
        if (debug) {
            TraceLogger.debug("Download", tag, text);
        }
    }
}
