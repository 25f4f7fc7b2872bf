package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;

/**
 * Asks the account server to send an SMS code to a phone. The type tells what the code is for
 * (0 login or register, 1 find password, 10 reset password); the mode whether it is sent to any
 * phone or only to one that has an account.
 */
public class SmsCodeRequest {

    public enum SendMode {
        AlwaysSend,
        AccountExist
    }

    private final Activity activity;
    private final String src;

    public SmsCodeRequest(Activity activity, String src) {
        this.activity = activity;
        this.src = src;
    }

    /** The callback hears the server's JSON on the main thread; without an answer, errno -1. */
    public void send(int type, String phone, SendMode mode, final SmsResultCallback callback) {
        String url = ErrorMessages.apiUrl(activity, "CommonAccount.sendSmsCode", "mobile", phone,
                "type", String.valueOf(type), "condition",
                mode == SendMode.AccountExist ? "1" : "0", "src", src);
        ServerAgent.fetchAsync(activity, url, new ServerAgent.ReplyListener() {
            @Override
            public void onReply(String reply) {
                callback.onResult(reply != null ? reply
                        : "{\"errno\":-1,\"errmsg\":\"网络异常，请稍后再试\"}");
            }
        });
    }
}
