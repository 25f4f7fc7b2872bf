package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.Context;

/**
 * The download part's application context, set once when the SDK starts.
 */
public class DownloadEnv {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
