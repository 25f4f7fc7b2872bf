package com.qihoo.gamecenter.sdk.common.util;

import org.json.JSONObject;

/**
 * Reads a JSON field without throwing: a missing field or object gives "".
 */
public class JsonFieldReader {

    public static String getString(JSONObject json, String name) {
        if (json == null || name == null) {
            return "";
        }
        return json.optString(name, "");
    }
}
