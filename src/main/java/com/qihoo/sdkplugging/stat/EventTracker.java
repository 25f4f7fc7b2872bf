package com.qihoo.sdkplugging.stat;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.ContextHolder;

import java.util.HashMap;

/**
 * Stat events of the host: handed on to ActionReporter.
 */
public class EventTracker {

    public static void track(String eventId, HashMap params) {
        ActionReporter.report(ContextHolder.context, eventId, params);
    }
}
