package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;

import org.json.JSONObject;

/**
 * Sets the security limit of the user's quick-pay cards; execute(user id, access token, limit
 * in fen).
 */
public class SetLimitTask extends PayHttpTask<SetLimitTask.Result> {

    public SetLimitTask(Context context, CallbackRegistry.HttpCallback<Result> callback) {
        super(context, callback, "/pay/card/limit", "qid", "access_token", "limit");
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
