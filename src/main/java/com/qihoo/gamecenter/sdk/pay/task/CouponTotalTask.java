package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;

import org.json.JSONObject;

/**
 * How many coupons the user has in each state, and whether the coupon ad shows;
 * execute(app id, app key).
 */
public class CouponTotalTask extends PayHttpTask<CouponTotalTask.Result> {

    public CouponTotalTask(Context context, CallbackRegistry.HttpCallback<Result> callback) {
        super(context, callback, "/pay/coupon/total", "app_id", "app_key");
    }

    @Override
    protected Result parse(JSONObject data) {
        return new Result(data);
    }

    public static class Result extends JsonResult {
        public Result(JSONObject data) {
            super(data);
        }

        /** 0 when the counts are known. */
        public int getResultCode() {
            return data.optInt("result_code");
        }

        public int getUsingCount() {
            return data.optInt("using");
        }

        public int getFutureCount() {
            return data.optInt("future");
        }

        public int getHistoryCount() {
            return data.optInt("history");
        }

        public String getAdFlag() {
            return text("ad_flag");
        }
    }
}
