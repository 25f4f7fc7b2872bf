package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent.ExtraTagIndex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields each user's records are sent with (channel "ch", account "u", tags), and the
 * session records built from the session tracker.
 */
public class DataCache {

    public static synchronized void setField(Context context, String userId, String field, String value) {
        JSONObject fields = getFields(context, userId);
        try {
            fields.put(field, value);
        } catch (JSONException e) {
            SdkUtil.logException("DataCache", "", e);
        }
        LocalStore.putString(context, "fields_" + userId, fields.toString());
    }

    public static void setExtraTag(Context context, String tag, ExtraTagIndex tagIndex, String userId) {
        setField(context, userId != null ? userId : SdkUtil.getUserId(context), tagIndex.name(), tag);
    }

    public static JSONObject getFields(Context context, String userId) {
        return parse(LocalStore.getString(context, "fields_" + userId, "{}"));
    }

    /**
     * The session that the tracker closed last, or with {@code current} the running one.
     */
    public static JSONObject buildSessionData(Context context, String userId, boolean current) {
        JSONObject data = parse(LocalStore.getString(context, current ? SessionTracker.CURRENT : SessionTracker.CLOSED, "{}"));
        try {
            data.put("uid", userId);
        } catch (JSONException e) {
            SdkUtil.logException("DataCache", "", e);
        }
        return data;
    }

    static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
