package com.umeng.sdk.impl;

import android.content.Context;

/** The application the ad library runs in; {@link AdEventTracker#init} sets it. */
public class AppContext {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
