package com.pririza.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ConfigUtil {

    /**
     * The update server's address, such as http://host:port; the game sets it, and while it is
     * empty no check is sent.
     */
    public static String updateServer = "";

    /**
     * The installed package's label, or null when it is not installed.
     */
    public static String getAppLabel(Context ctx, String packageName) {
        try {
            PackageManager pm = ctx.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
