package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;

/**
 * Checks the signed-in user's password (MD5); the answer's "user" names the account.
 */
public class CheckPasswordRequest {

    private final Activity activity;
    private final String qid;
    private final String password;
    private final String src;

    public CheckPasswordRequest(Activity activity, String qid, String password, String src) {
        this.activity = activity;
        this.qid = qid;
        this.password = password;
        this.src = src;
    }

    public void send(RequestCallback callback) {
        AccountRequest.send(activity, ErrorMessages.apiUrl(activity,
                "CommonAccount.checkPassword", "qid", qid, "password", password, "token",
                LoginInfo.getToken(), "src", src), callback);
    }
}
