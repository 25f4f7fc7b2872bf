package com.qihoo.gamecenter.sdk.support.plugin;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.utils.Logger;

/**
 * Which support features a plug-in may take over. The SDK runs on its own code and loads no
 * plug-in (see ApkPluggingManager), so it keeps every feature itself.
 */
public class PluginPolicy {

    public static void init(Context context) {
        Logger.debug("PluginPolicy", "support features run in the SDK");
    }
}
