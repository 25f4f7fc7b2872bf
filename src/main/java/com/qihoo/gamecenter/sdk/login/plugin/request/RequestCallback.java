package com.qihoo.gamecenter.sdk.login.plugin.request;

import org.json.JSONObject;

/**
 * The answer of an account request: code 0 with the server's JSON, else -1, a message and null.
 */
public interface RequestCallback {

    void onResult(int code, String errMsg, JSONObject result);
}
