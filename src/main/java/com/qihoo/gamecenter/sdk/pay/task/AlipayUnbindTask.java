package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;

import org.json.JSONObject;

/**
 * Ends the Alipay withholding agreement of the account given to execute().
 */
public class AlipayUnbindTask extends PayHttpTask<AlipayUnbindTask.UnbindResult> {

    public AlipayUnbindTask(Context context, CallbackRegistry.HttpCallback<UnbindResult> callback) {
        super(context, callback, "/pay/alipay/unbind", "account");
    }

    @Override
    protected UnbindResult parse(JSONObject data) {
        return new UnbindResult(data);
    }

    public static class UnbindResult extends JsonResult {
        public UnbindResult(JSONObject data) {
            super(data);
        }

        /** 0 when the agreement ended. */
        public int getErrorCode() {
            return data.optInt("error_code");
        }

        public String getErrorMessage() {
            return text("error_msg");
        }
    }
}
