package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;

import org.json.JSONObject;

/**
 * How many coupons the user can use; execute(qid, access token).
 */
public class CouponCountTask extends PayHttpTask<CouponCountTask.Response> {

    public CouponCountTask(Context context, CallbackRegistry.HttpCallback<Response> callback) {
        super(context, callback, "/pay/coupon/count", "qid", "access_token");
    }

    @Override
    protected Response parse(JSONObject data) {
        return new Response(data);
    }

    public static class Response extends JsonResult {
        public Response(JSONObject data) {
            super(data);
        }

        public int getErrorCode() {
            return data.optInt("error_code");
        }

        public String getCouponCount() {
            return data.optString("count", "0");
        }
    }
}
