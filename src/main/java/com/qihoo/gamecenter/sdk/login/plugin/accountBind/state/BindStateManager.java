package com.qihoo.gamecenter.sdk.login.plugin.accountBind.state;

import android.app.Activity;

/**
 * Whether a phone bind is waiting for the server.
 */
public class BindStateManager {

    private static boolean loading = false;

    public static void setLoading(Activity activity, boolean isLoading) {
        loading = isLoading;
    }
}
