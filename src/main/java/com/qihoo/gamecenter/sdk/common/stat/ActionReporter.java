package com.qihoo.gamecenter.sdk.common.stat;

import android.app.Application;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.ContextHolder;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's stat events: an event id with string attributes and a value, handed on to the stats
 * agent (QHStatAgent). Every other stat facade (StatReporter, DasReporter, QHStatDo,
 * DisplayUtils.onEvent) hands its events on here.
 */
public class ActionReporter {

    /** Set once init has started the stats agent; events before it are only logged. */
    private static boolean agentStarted = false;

    public static void init(Application app) {
        ContextHolder.init(app.getApplicationContext());
        QHStatAgent.init(app);
        agentStarted = true;
    }

    /**
     * The one sink of all stat events. An event without a context goes out with the game's.
     */
    public static void report(Context context, String eventId, int value, Map params) {
        TraceLogger.debug("ActionReporter", "", eventId, " value=", value, " ", params);
        Context target = context != null ? context : ContextHolder.context;
        if (!agentStarted || target == null || eventId == null || eventId.length() == 0) {
            return;
        }
        QHStatAgent.onEvent(target, eventId,
                params == null ? new HashMap<String, String>() : new HashMap(params), value);
    }

    public static void report(Context context, String eventId) {
        report(context, eventId, 1, new HashMap<String, String>());
    }

    public static void report(Context context, String eventId, Map params) {
        report(context, eventId, 1, params);
    }

    public static void reportWithParams(Context context, String eventId, Map params) {
        report(context, eventId, 1, params);
    }

    public static void reportEvent(Context context, String eventId) {
        report(context, eventId);
    }

    public static void reportEventWithParams(Context context, String eventId, Map params) {
        report(context, eventId, 1, params);
    }

    public static void reportPush(Context context, String eventId, int value, Map params) {
        report(context, eventId, value, params);
    }

    public static void onEvent(Context context, String eventId) {
        report(context, eventId);
    }

    public static void onEvent(Context context, String eventId, Map params) {
        report(context, eventId, 1, params);
    }

    public static void onEventWithParams(Context context, String eventId, Map params) {
        report(context, eventId, 1, params);
    }

    /**
     * Pairs keys[i] with values[i]; extra keys or values are left out.
     */
    public static HashMap<String, String> createParams(String[] keys, String[] values) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < Math.min(keys.length, values.length); i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    public static HashMap<String, String> buildParams(String[] keys, String[] values) {
        return createParams(keys, values);
    }

    public static HashMap<String, String> createParam(String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }

    public static HashMap<String, String> buildParams(String key, String value) {
        return createParam(key, value);
    }

    public static HashMap<String, String> params(String key, String value) {
        return createParam(key, value);
    }

    public static HashMap<String, String> singleParam(String key, String value) {
        return createParam(key, value);
    }

    public static HashMap<String, String> createFailParam(String reason) {
        return createParam("PayFailedReason", reason);
    }
}
