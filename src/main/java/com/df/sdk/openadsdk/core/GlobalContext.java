package com.df.sdk.openadsdk.core;

import android.content.Context;

/**
 * The application context the library works in, given once by the game.
 */
public class GlobalContext {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        GlobalContext.context = context == null ? null : context.getApplicationContext();
    }
}
