package com.qihoo.gamecenter.sdk.login.plugin.verify;

import android.content.Context;

/**
 * The answer of a picture code request: getData() holds the server's JSON, {"sc": the code's
 * token, "bitmap": the picture as Base64}, or null without one.
 */
public class VerifyCodeCallback {

    private String data;

    void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /** errmsg is the server's message, "" when the picture came. */
    public void onComplete(String errmsg, Context context) {
    }
}
