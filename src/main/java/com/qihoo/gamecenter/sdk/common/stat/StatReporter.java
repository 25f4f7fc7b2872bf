package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import java.util.Map;

/**
 * Stat events of the support screens, handed on to ActionReporter.
 */
public class StatReporter {

    public static void report(Context context, String eventId) {
        ActionReporter.report(context, eventId);
    }

    public static void report(Context context, String eventId, Map params) {
        ActionReporter.report(context, eventId, params);
    }
}
