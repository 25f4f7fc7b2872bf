package com.qihoo.gamecenter.sdkdownload.utils;

import android.os.Looper;

public class ThreadUtil {

    /** The id of the main (UI) thread. */
    public static long getMainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }
}
