package com.umeng.sdk.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad library's settings: "versionCode" and "isPortrait" from the app; the game may put its
 * "flavor", and "server", the base address that the requests written in the code go to instead.
 */
public class ConfigMap {
    private static Map<String, Object> config;

    public static synchronized Map<String, Object> getConfig() {
        if (config == null) {
            config = new HashMap<>();
            Context context = AppContext.getContext();
            try {
                config.put("versionCode", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                config.put("versionCode", 0);
            }
            config.put("isPortrait", context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
        }
        return config;
    }
}
