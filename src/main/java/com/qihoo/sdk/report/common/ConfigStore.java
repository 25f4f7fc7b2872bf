package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The agent's settings (report policy, switches), kept as text.
 */
public class ConfigStore {

    /**
     * Opens the store, which starts loading it from disk ahead of the first read.
     */
    public static void init(Context context) {
        prefs(context);
    }

    public static void put(Context context, String key, Object value) {
        prefs(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        try {
            return Long.parseLong(prefs(context).getString(key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("qhstat_config", Context.MODE_PRIVATE);
    }
}
