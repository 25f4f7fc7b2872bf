package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.pay.CouponItem;

import org.json.JSONObject;

/**
 * Turns an exchange code into a coupon; execute(app id, app key, code).
 */
public class CouponExchangeTask extends PayHttpTask<CouponExchangeTask.Result> {

    public CouponExchangeTask(Context context, CallbackRegistry.HttpCallback<Result> callback) {
        super(context, callback, "/pay/coupon/exchange", "app_id", "app_key", "code");
    }

    @Override
    protected Result parse(JSONObject data) {
        return new Result(data);
    }

    public static class Result extends JsonResult {
        public Result(JSONObject data) {
            super(data);
        }

        /** The coupon got, or null when the code gave none. */
        public CouponItem getCoupon() {
            JSONObject coupon = data.optJSONObject("coupon");
            return coupon == null ? null : new CouponItem(coupon);
        }

        public String getMessage() {
            return text("message");
        }
    }
}
