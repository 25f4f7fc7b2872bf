package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;

import org.json.JSONObject;

/**
 * Sends one account request and hands its JSON answer to a RequestCallback on the main thread.
 */
class AccountRequest {

    static void send(Context context, String url, final RequestCallback callback) {
        ServerAgent.fetchAsync(context, url, new ServerAgent.ReplyListener() {
            @Override
            public void onReply(String reply) {
                JSONObject json = null;
                try {
                    json = new JSONObject(reply);
                } catch (Exception e) {
                }
                if (json == null) {
                    callback.onResult(-1, "网络异常，请稍后再试", null);
                } else {
                    callback.onResult(0, json.optString("errmsg", ""), json);
                }
            }
        });
    }
}
