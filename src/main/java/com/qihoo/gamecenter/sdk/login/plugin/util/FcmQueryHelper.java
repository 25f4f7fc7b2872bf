package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.report.DataReporter;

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

    // ---- the SDK's own anti-addiction query ----

    /**
     * Asks the server for the user's play limits (DataReporter, function code 2052); the callback
     * hears its JSON. from names the screen that asks.
     */
    public static void queryFcm(Context context, String from, String token, String qid,
            IDispatcherCallback callback) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 2052);
        intent.putExtra("access_token", token);
        intent.putExtra("qihoo_user_id", qid);
        intent.putExtra("real_name_from", from);
        DataReporter.request(intent, callback);
    }

    /** The query after a login, for the signed-in user. */
    public static void startLoginQuery(Context context, IDispatcherCallback callback) {
        queryFcm(context, "login_after", LoginInfo.getAccessToken(), LoginInfo.getQid(), callback);
    }

    public static void startQuery(Context context) {
        startLoginQuery(context, null);
    }

    /** The real-name screen is for a signed-in user. */
    public static boolean canShowRealName(Context context, String qid) {
        return !TextUtils.isEmpty(qid) && LoginInfo.isLoggedIn();
    }

    /** Opens the real-name screen (function code 260); true when it was opened. */
    public static boolean openRealName(Activity activity, IDispatcherCallback callback) {
        if (!canShowRealName(activity, LoginInfo.getQid())) {
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra("function_code", 260);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("qihoo_user_id", LoginInfo.getQid());
        NetworkUtil.invoke(activity, intent, callback);
        return true;
    }
}
