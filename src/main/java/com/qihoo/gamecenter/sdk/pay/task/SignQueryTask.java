package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;

import org.json.JSONObject;

/**
 * Whether the user signed the Alipay withholding agreement, and how to sign it; execute(query).
 */
public class SignQueryTask extends PayHttpTask<SignQueryTask.SignQueryResult> {

    public SignQueryTask(Context context, CallbackRegistry.HttpCallback<SignQueryResult> callback) {
        super(context, callback, "/pay/alipay/sign", "query");
    }

    @Override
    protected SignQueryResult parse(JSONObject data) {
        return new SignQueryResult(data);
    }

    public static class SignQueryResult extends JsonResult {
        public SignQueryResult(JSONObject data) {
            super(data);
        }

        /** "1" when signed. */
        public String getStatus() {
            return text("status");
        }

        /** The Alipay account that signed. */
        public String getAccount() {
            return text("account");
        }

        public String getSignAccountId() {
            return text("sign_account_id");
        }

        public String getSignToken() {
            return text("sign_token");
        }

        /** Where the user signs. */
        public String getSignUri() {
            return text("sign_uri");
        }

        /** Why signing failed, when it did. */
        public String getFailMessage() {
            return text("fail_message");
        }

        /** The signed agreement, once signed. */
        public String getSignResult() {
            return text("sign_result");
        }
    }
}
