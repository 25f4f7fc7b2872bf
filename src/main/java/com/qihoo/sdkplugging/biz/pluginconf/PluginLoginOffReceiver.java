package com.qihoo.sdkplugging.biz.pluginconf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * Hears a plug-in's "signed off" broadcast (ACTION_LOGIN_OFF, e.g. the account was signed in
 * elsewhere): the user is signed out and every working plug-in is told.
 */
public class PluginLoginOffReceiver extends BroadcastReceiver {

    public static final String ACTION_LOGIN_OFF = "com.qihoo.sdkplugging.action.LOGIN_OFF";

    public static void register(Context context, PluginLoginOffReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_LOGIN_OFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LoginInfo.clear();
        ApkPluggingManager.getInstance().notifyAllWorkPluginLoginStatusChange(false);
    }
}
