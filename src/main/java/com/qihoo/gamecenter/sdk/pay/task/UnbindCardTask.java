package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;

import org.json.JSONObject;

/**
 * Unbinds a bank card; execute(user id, access token, bind id, card number).
 */
public class UnbindCardTask extends PayHttpTask<UnbindCardTask.Result> {

    public UnbindCardTask(Context context, CallbackRegistry.HttpCallback<Result> callback) {
        super(context, callback, "/pay/card/unbind", "qid", "access_token", "bind_id", "card_no");
    }

    @Override
    protected Result parse(JSONObject data) {
        return new Result(data);
    }

    public static class Result extends JsonResult {
        public Result(JSONObject data) {
            super(data);
        }
    }
}
