package com.qihoo.gamecenter.sdk.login.plugin.verify;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;

import org.json.JSONObject;

/**
 * Fetches a new picture code, which the server asks for after too many tries (errno 5010).
 */
public class VerifyCodeTask {

    private final Activity activity;
    private final Intent intent;

    public VerifyCodeTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void request(final VerifyCodeCallback callback) {
        String url = ErrorMessages.apiUrl(activity, "CommonAccount.getCaptcha", "src",
                IntentParams.fromIntent(intent));
        ServerAgent.fetchAsync(activity, url, new ServerAgent.ReplyListener() {
            @Override
            public void onReply(String reply) {
                String errmsg = reply == null ? "网络异常，请稍后再试" : "";
                try {
                    errmsg = new JSONObject(reply).optString("errmsg", "");
                } catch (Exception e) {
                    errmsg = "网络异常，请稍后再试";
                }
                callback.setData(reply);
                callback.onComplete(errmsg, activity);
            }
        });
    }
}
