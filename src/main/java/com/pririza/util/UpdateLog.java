package com.pririza.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug log of the library: tagged lines while debug is on, and a trace of the calling method for
 * log(String) while tracing is on.
 */
public class UpdateLog {
    private static final String TAG = "UpdateSdk";
    private static boolean debug;
    private static boolean tracing;

    /**
     * A debuggable app logs from the start.
     */
    public static void init(Context ctx) {
        debug |= (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setTracing(boolean on) {
        tracing = on;
    }

    /**
     * With tracing on, logs the calling method followed by msg.
     */
    public static void log(String msg) {
        if (tracing) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + " " + msg);
        }
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
