package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.social.PlatformData;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the records the agent keeps and sends; fields with no value are left out.
 */
public class JsonBuilder {

    public static JSONObject buildEvent(Context context, String name, String content, HashMap map, int value, String costs, AbTestTag abTestTag, long time) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("name", name);
        fields.put("content", content);
        fields.put("map", map == null ? null : new JSONObject(map));
        fields.put("value", value);
        fields.put("costs", costs);
        fields.put("abtest", abTestTag == null ? null : abTestTag.name());
        fields.put("time", time);
        return build(fields);
    }

    public static JSONObject buildPageEvent(String pageId, long startTime, long endTime, long duration, String durationInfo, String refer, long referDuration, String costs, AbTestTag abTestTag) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("page", pageId);
        fields.put("start", startTime);
        fields.put("end", endTime);
        fields.put("duration", duration);
        fields.put("info", durationInfo);
        fields.put("refer", refer);
        fields.put("refer_duration", referDuration > 0 ? referDuration : null);
        fields.put("costs", costs);
        fields.put("abtest", abTestTag == null ? null : abTestTag.name());
        return build(fields);
    }

    public static JSONObject buildError(String msg, Context context, String filterLevel) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("msg", msg);
        fields.put("filter", filterLevel);
        fields.put("time", System.currentTimeMillis());
        return build(fields);
    }

    public static JSONObject buildSocialEvent(PlatformData data) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>(data);
        fields.put("time", System.currentTimeMillis());
        return build(fields);
    }

    private static JSONObject build(Map<String, Object> fields) {
        fields.values().removeAll(Collections.singleton(null));
        return new JSONObject(fields);
    }
}
