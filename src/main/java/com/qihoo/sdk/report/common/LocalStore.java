package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.sdk.report.QHStatAgent.ExtraTagIndex;

/**
 * The agent's kept values (ids, tags, dates, the session).
 */
public class LocalStore {

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putExtraTag(Context context, String tag, ExtraTagIndex tagIndex) {
        putString(context, "extra_tag_" + tagIndex.name(), tag);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("qhstat_local", Context.MODE_PRIVATE);
    }
}
