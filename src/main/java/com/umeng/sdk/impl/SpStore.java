package com.umeng.sdk.impl;

import android.content.Context;
import android.content.SharedPreferences;

/** The ad library's stored values (ad id, device uuid, show times and counts). */
public class SpStore {
    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("df_sdk", Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static Object get(String key, Object defValue) {
        Object value = prefs().getAll().get(key);
        return value != null ? value : defValue;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
