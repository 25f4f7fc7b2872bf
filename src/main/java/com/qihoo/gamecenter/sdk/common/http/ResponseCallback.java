package com.qihoo.gamecenter.sdk.common.http;

import org.json.JSONObject;

/**
 * The answer of a JSON request: code 0 with its JSON, or the error's code and message.
 */
public interface ResponseCallback {

    void onResponse(int code, String message, JSONObject json);
}
