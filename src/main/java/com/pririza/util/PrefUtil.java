package com.pririza.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's preferences; values keep their type (Boolean, Long, else String).
 */
public class PrefUtil {

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("update_sdk", Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defValue) {
        Object value = prefs().getAll().get(key);
        return value == null ? defValue : value;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
