package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;

import org.json.JSONObject;

/**
 * The user's 360-coin balance; execute(qid, access token).
 */
public class BalanceQueryTask extends PayHttpTask<BalanceQueryTask.BalanceResult> {

    public BalanceQueryTask(Context context, CallbackRegistry.HttpCallback<BalanceResult> callback) {
        super(context, callback, "/pay/balance", "qid", "access_token");
    }

    @Override
    protected BalanceResult parse(JSONObject data) {
        return new BalanceResult(data);
    }

    public static class BalanceResult extends JsonResult {
        public BalanceResult(JSONObject data) {
            super(data);
        }

        public int getErrorCode() {
            return data.optInt("error_code");
        }

        /** The balance in fen. */
        public long getBalance() {
            return data.optLong("balance");
        }
    }
}
