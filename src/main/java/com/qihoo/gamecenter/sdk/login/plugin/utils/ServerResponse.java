package com.qihoo.gamecenter.sdk.login.plugin.utils;

/**
 * An account server reply as NetworkUtil.parseResponse reads it: the text, and its JSON or null.
 */
public class ServerResponse {

    public final String text;
    public final org.json.JSONObject json;

    public ServerResponse(String text, org.json.JSONObject json) {
        this.text = text;
        this.json = json;
    }
}
