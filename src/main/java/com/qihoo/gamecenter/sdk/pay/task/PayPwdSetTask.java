package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;

import org.json.JSONObject;

/**
 * Turns paying small amounts without the password on or off; execute(user id, access token,
 * limit in fen, "Y" or "N", password or its token).
 */
public class PayPwdSetTask extends PayHttpTask<PayPwdSetTask.PayPwdSetResult> {

    public PayPwdSetTask(Context context, CallbackRegistry.HttpCallback<PayPwdSetResult> callback) {
        super(context, callback, "/pay/pwd/limit", "qid", "access_token", "limit", "open",
                "pay_pwd");
    }

    @Override
    protected PayPwdSetResult parse(JSONObject data) {
        return new PayPwdSetResult(data);
    }

    public static class PayPwdSetResult extends JsonResult {
        public PayPwdSetResult(JSONObject data) {
            super(data);
        }

        public String getMessage() {
            return text("message");
        }
    }
}
