package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;

/**
 * Unbinds the phone from the user's account.
 */
public class DelAccountBindRequest {

    private final Activity activity;

    public DelAccountBindRequest(Activity activity) {
        this.activity = activity;
    }

    public void send(RequestCallback callback, String token, String qid) {
        AccountRequest.send(activity, ErrorMessages.apiUrl(activity,
                "CommonAccount.unbindMobile", "token", token, "qid", qid), callback);
    }
}
