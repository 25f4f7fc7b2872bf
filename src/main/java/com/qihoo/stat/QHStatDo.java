package com.qihoo.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.ContextHolder;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stat events sent without a context use the game's application context; all are handed on to
 * ActionReporter.
 */
public class QHStatDo {

    public static void event(Context context, String eventId, Map params) {
        ActionReporter.report(context, eventId, 1,
                params == null ? new HashMap<String, String>() : params);
    }

    public static void event(String eventId, Map params) {
        event(ContextHolder.context, eventId, params);
    }

    /**
     * The game quits: the events the stats agent still keeps are sent now.
     */
    public static void OnExit() {
        TraceLogger.debug("QHStatDo", "", "OnExit");
        if (ContextHolder.context != null) {
            QHStatAgent.upload(ContextHolder.context);
        }
    }
}
