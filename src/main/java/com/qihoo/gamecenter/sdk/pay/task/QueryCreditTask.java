package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;

import org.json.JSONObject;

/**
 * The security limit of the user's quick-pay cards and the limits to choose from (in fen);
 * execute(user id, access token).
 */
public class QueryCreditTask extends PayHttpTask<QueryCreditTask.Result> {

    public QueryCreditTask(Context context, CallbackRegistry.HttpCallback<Result> callback) {
        super(context, callback, "/pay/card/credit", "qid", "access_token");
    }

    @Override
    protected Result parse(JSONObject data) {
        return new Result(data);
    }

    public static class Result extends JsonResult {
        public Result(JSONObject data) {
            super(data);
        }

        public long getCurrentLimit() {
            return data.optLong("limit");
        }

        public long[] getLimitOptions() {
            return longs("limits");
        }
    }
}
