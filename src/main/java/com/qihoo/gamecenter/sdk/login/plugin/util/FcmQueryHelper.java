package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * The anti-addiction hooks of the dispatchers: an anti-addiction plug-in may take a call over
 * and answer it itself. The SDK runs on its own code and loads no such plug-in, so every call
 * goes on to its own handler.
 */
public class FcmQueryHelper {

    public static boolean handleExecute(Context context, int functionCode, Intent intent,
            IDispatcherCallback callback) {
        return false;
    }

    public static boolean intercept(Context context, int functionCode, Intent intent,
            IDispatcherCallback callback) {
        return handleExecute(context, functionCode, intent, callback);
    }

    public static boolean handleStartOutSDK(Activity activity, int functionCode, Intent intent,
            IDispatcherCallback callback) {
        return false;
    }
}
