package com.qihoo.gamecenter.sdk.suspend.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;

import java.util.HashMap;

/**
 * The floating icon part's stat events: an event key with the game's package (or the page it was
 * seen on), handed on to ActionReporter.
 */
public class FloatStatistics {

    public static void report(String key, String packageName, Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pkg", packageName);
        ActionReporter.report(context, key, params);
    }

    public static void record(String key, String page, Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", page);
        ActionReporter.report(context, key, params);
    }
}
