package com.qihoo.sdkplugging.core;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * Whether the plug-ins' code is loaded: the main plug-in works.
 */
public class PluginLoader {

    public static boolean isLoaded() {
        return ApkPluggingManager.getInstance().isPluginCanWork();
    }
}
