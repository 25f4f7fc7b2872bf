/*
 * Builds and reads JSON with org.json for the SDK's result strings. Maps become JSON text, results
 * become an error_code/error_msg/content object, and lookups on a possibly null object fall back
 * to 0. buildResultString wraps buildResultJson, and failures are logged through CommonLog instead
 * of thrown.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON处理的封装
 */
public class JsonUtils {

    /**
     * Entries with empty keys are skipped. An exception stops the loop, but entries put before it
     * stay, so partial JSON can be returned. A null or empty map gives "{}".
     */
    @SuppressWarnings("unchecked")
    public static String mapToJsonString(final Map valueMap) {
        final JSONObject jsonObject = new JSONObject();
        if (null != valueMap && !valueMap.isEmpty()) {
			try {
				final Set<?> entries = valueMap.entrySet();
				for (final Object object : entries) {
					final Map.Entry<String, Object> entry = (Map.Entry<String, Object>) object;
					if (null != entry) {
						final String key = entry.getKey();
						final Object value = entry.getValue();
						if (!TextUtils.isEmpty(key)) {
							jsonObject.put(key, value);
						}
					}
				}

			} catch (final Exception e) {
				CommonLog.error("JsonUtil", e.toString());
			}
        }
        return jsonObject.toString();
    }

	public static JSONObject buildResultJson(int error_code, String error_msg,
			Object content) {
		JSONObject ret = new JSONObject();
		try {
			// Stores error_code as a string, so 0 becomes "0".
			ret.put("error_code", String.valueOf(error_code));
			ret.put("error_msg", error_msg);
			// Content that is not a JSONObject is turned into text and parsed, so the text {"a":1}
			// becomes a nested object while "abc" stays a string. Null content is stored as an
			// empty string.
			if (content != null && !(content instanceof JSONObject)) {
				try {
					content = new JSONObject(String.valueOf(content));
				} catch (JSONException e) {
					// 不是JSON字符串时保持原值
				}
			}
			ret.put("content", content == null ? "" : content);
		} catch (JSONException e) {
			CommonLog.error("JsonUtil", e.toString());
		}
		CommonLog.debug("JsonUtil", "toJSONObject, result is ", ret.toString());
		return ret;
	}

	public static JSONObject parseJsonObject(String jsonObjectValue){
		if(!TextUtils.isEmpty(jsonObjectValue)){
			try {
				return new JSONObject(jsonObjectValue);
			} catch (JSONException e) {
				CommonLog.error("JsonUtil", e.toString());
			}
		}
		return null;
	}
	
	/**
	 * A null object, a missing key or a non-numeric value gives 0.
	 */
	public static int getInt(JSONObject json, String name) {
		return json == null ? 0 : json.optInt(name);
	}

	public static String buildResultString(int error_code, String error_msg,
			Object content) {
		JSONObject jsonObj = buildResultJson(error_code, error_msg, content);
		return jsonObj != null ? jsonObj.toString() : null;
	}

}
