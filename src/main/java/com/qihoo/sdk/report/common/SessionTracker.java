package com.qihoo.sdk.report.common;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the running session (start, end, pages): a resume more than SESSION_INTERVAL after the
 * last pause closes it and starts the next.
 */
public class SessionTracker {

    static final long SESSION_INTERVAL = 30 * 1000L;

    static final String CURRENT = "session";

    static final String CLOSED = "last_session";

    /**
     * @return true when this resume closed a session, which DataCache.buildSessionData then gives
     */
    public static synchronized Boolean onResume(Context context, long time) {
        JSONObject session = DataCache.parse(LocalStore.getString(context, CURRENT, "{}"));
        long end = session.optLong("end");
        boolean started = session.has("start");
        if (started && (end == 0 || time - end <= SESSION_INTERVAL)) {
            return false;
        }
        if (started) {
            LocalStore.putString(context, CLOSED, session.toString());
        }
        try {
            LocalStore.putString(context, CURRENT, new JSONObject().put("start", time).toString());
        } catch (JSONException e) {
            SdkUtil.logException("SessionTracker", "", e);
        }
        return started;
    }

    public static synchronized void onPause(Context context, long time) {
        JSONObject session = DataCache.parse(LocalStore.getString(context, CURRENT, "{}"));
        try {
            session.put("end", time);
            session.put("duration", time - session.optLong("start", time));
        } catch (JSONException e) {
            SdkUtil.logException("SessionTracker", "", e);
        }
        LocalStore.putString(context, CURRENT, session.toString());
    }

    public static synchronized void recordPage(Context context, String pageId, long duration, long stopTime) {
        JSONObject session = DataCache.parse(LocalStore.getString(context, CURRENT, "{}"));
        try {
            JSONArray pages = session.optJSONArray("pages");
            if (pages == null) {
                pages = new JSONArray();
                session.put("pages", pages);
            }
            pages.put(new JSONObject().put("page", pageId).put("duration", duration).put("end", stopTime));
        } catch (JSONException e) {
            SdkUtil.logException("SessionTracker", "", e);
        }
        LocalStore.putString(context, CURRENT, session.toString());
    }

    public static String getUserId(Context context) {
        return SdkUtil.getUserId(context);
    }
}
