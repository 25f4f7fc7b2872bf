package com.pririza.util.log;

import android.util.Log;

import com.pririza.util.UpdateLog;

/**
 * The library's progress lines (written while debug is on, or when forced) and its error codes
 * (always written).
 */
public class Logger {
    private static final String TAG = "UpdateSdk";

    public static void log(String msg) {
        log(msg, false);
    }

    public static void log(String msg, boolean force) {
        if (force || UpdateLog.isDebug()) {
            Log.i(TAG, msg);
        }
    }

    /**
     * 10000 silent update busy, 10002 empty reply, 10003 unparsable reply, 10004 download failed,
     * 10005 md5 mismatch; other codes are the server's errno.
     */
    public static void logError(int errNo) {
        Log.e(TAG, "ERROR: " + errNo);
    }
}
