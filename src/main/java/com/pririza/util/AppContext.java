package com.pririza.util;

import android.content.Context;

/**
 * The application context the library keeps, set once by UpdateSdk.init.
 */
public class AppContext {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context get() {
        return context;
    }
}
