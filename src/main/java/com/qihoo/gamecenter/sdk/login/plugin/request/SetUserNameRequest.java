package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;

import org.json.JSONObject;

/**
 * Gives the signed-in account a user name; the answer's "user" is the account after it.
 */
public class SetUserNameRequest {

    /** The answer of the request. */
    public static class Result {
        private JSONObject userInfo;

        public JSONObject getUserInfo() {
            return userInfo;
        }
    }

    private final Activity activity;
    private final Intent intent;
    private final Result result = new Result();
    private String userName;

    public SetUserNameRequest(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void setUserName(String name) {
        userName = name;
    }

    public String getUserName() {
        return userName;
    }

    public Result getResult() {
        return result;
    }

    public void send(final RequestCallback callback) {
        AccountRequest.send(activity, ErrorMessages.apiUrl(activity,
                "CommonAccount.setUserName", "username", userName, "token", LoginInfo.getToken(),
                "qid", LoginInfo.getQid(), "src", IntentParams.fromIntent(intent)),
                new RequestCallback() {
                    @Override
                    public void onResult(int code, String errMsg, JSONObject json) {
                        result.userInfo = json == null ? null : json.optJSONObject("user");
                        callback.onResult(code, errMsg, json);
                    }
                });
    }
}
