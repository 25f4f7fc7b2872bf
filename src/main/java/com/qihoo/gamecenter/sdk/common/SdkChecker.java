package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * Checks how the game calls the SDK and reminds its developer of a wrong call: a log line, and a
 * toast on the game's screen.
 */
public class SdkChecker {

    private static boolean applicationInit = false;
    private static boolean checkUiThread = true;
    private static Activity activity = null;

    public static void onApplicationInit() {
        applicationInit = true;
    }

    /** checkUIThread: whether setActivity must come on the main thread. */
    public static void setup(Activity game, boolean checkUIThread) {
        activity = game;
        checkUiThread = checkUIThread;
    }

    public static void onActivitySet(Activity game) {
        activity = game;
    }

    public static void checkMainThread(String reminder) {
        if (checkUiThread && Looper.myLooper() != Looper.getMainLooper()) {
            remind(reminder);
        }
    }

    public static void remind(String reminder) {
        TraceLogger.error("SdkChecker", reminder);
        if (activity != null) {
            ToastUtils.show(activity, reminder);
        }
    }
}
