package com.qihoo.gamecenter.sdk.hook;

import android.app.Activity;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;

/**
 * The hooks the plug-in runtime lays on the game's Activity. Only the plug-ins in the server's
 * white list may hook; with no plug-in working there is nothing to hook, and init only records
 * that.
 */
public class HookManager {

    public static void init(Activity activity) {
        ArrayList whiteList = ApkPluggingManager.getInstance().getHookWhiteList();
        if (!ApkPluggingManager.apkPluginIsWork()) {
            HookLog.log("HookManager", "no plug-in working, no hook on " + activity);
            return;
        }
        HookLog.log("HookManager", "hook white list: " + whiteList);
    }
}
