package com.df.sdk.openadsdk.utils;

import android.util.Log;

/**
 * The library's log; it counts as in debug when the "DfSdk" log tag is loggable at DEBUG.
 */
public class LogUtils {
    private static final String TAG = "DfSdk";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
