package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences. Without a file name the SDK's own file is used.
 */
public class PrefsUtils {

    private static final String DEFAULT_FILE = "gamecenter_sdk_prefs";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context, DEFAULT_FILE).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInt(context, key, defValue, DEFAULT_FILE);
    }

    public static int getInt(Context context, String key, int defValue, String file) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static int getPref(Context context, String key) {
        return getInt(context, key);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getLong(context, key, defValue, DEFAULT_FILE);
    }

    public static long getLong(Context context, String key, long defValue, String file) {
        return prefs(context, file).getLong(key, defValue);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getString(context, key, defValue, DEFAULT_FILE);
    }

    public static String getString(Context context, String key, String defValue, String file) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context, DEFAULT_FILE).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, key, value, DEFAULT_FILE);
    }

    public static void putInt(Context context, String key, int value, String file) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        putLong(context, key, value, DEFAULT_FILE);
    }

    public static void putLong(Context context, String key, long value, String file) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        putString(context, key, value, DEFAULT_FILE);
    }

    public static void putString(Context context, String key, String value, String file) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key, String file) {
        prefs(context, file).edit().remove(key).apply();
    }
}
