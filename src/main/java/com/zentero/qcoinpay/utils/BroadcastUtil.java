package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.content.Intent;

import com.zentero.qcoinpay.json.models.ErrorModel;

/**
 * Tells the caller of a flow how it ended, by a broadcast whose action is the package name and
 * the caller. A bind ends with "bind_state" (1700 bound, 1500 left, 1600 failed), a set-password
 * flow with "set_state" (300 set, 400 reset, 500 set failed, 600 reset failed); errors carry the
 * error's codes and text.
 */
public class BroadcastUtil {

    public static void sendSuccessBroadcast(Context context, String caller) {
        send(context, "bind_state", 1700, null, caller);
    }

    public static void sendExitBroadcast(Context context, String caller) {
        send(context, "bind_state", 1500, null, caller);
    }

    public static void sendErrorBroadcast(Context context, ErrorModel model, int bindState, String caller) {
        send(context, "bind_state", bindState, model, caller);
    }

    public static void sendErrorBroadcast(Context context, ErrorModel model, boolean isReset, String caller) {
        send(context, "set_state", isReset ? 600 : 500, model, caller);
    }

    public static void sendSuccess(Context context, boolean isReset, String caller) {
        send(context, "set_state", isReset ? 400 : 300, null, caller);
    }

    private static void send(Context context, String key, int state, ErrorModel model, String caller) {
        Intent intent = new Intent();
        intent.putExtra(key, state);
        if (model != null) {
            PPUtils.putErrorExtras(intent, model);
        }
        PPUtils.sendActionBroadcast(context, intent, caller);
    }
}
