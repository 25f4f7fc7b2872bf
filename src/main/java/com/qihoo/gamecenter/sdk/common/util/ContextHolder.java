package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/**
 * The game's application context, kept from Matrix2.initInApplication2 for code that has none.
 */
public class ContextHolder {

    public static Context context = null;

    public static void init(Context appContext) {
        context = appContext;
    }
}
