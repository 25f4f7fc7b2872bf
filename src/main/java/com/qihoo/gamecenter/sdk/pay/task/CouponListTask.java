package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.pay.CouponItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of the user's coupons; execute(app id or key, app key or token, kind, state
 * (1 usable, 2 to come, 3 past), offset[, order amount]).
 */
public class CouponListTask extends PayHttpTask<CouponListTask.Result> {

    public CouponListTask(Context context, CallbackRegistry.HttpCallback<Result> callback) {
        super(context, callback, "/pay/coupons", "app", "key", "type", "state", "offset",
                "amount");
    }

    @Override
    protected Result parse(JSONObject data) {
        return new Result(data);
    }

    public static class Result extends JsonResult {
        public Result(JSONObject data) {
            super(data);
        }

        public ArrayList<CouponItem> getCoupons() {
            ArrayList<CouponItem> coupons = new ArrayList<CouponItem>();
            JSONArray list = data.optJSONArray("coupons");
            for (int i = 0; list != null && i < list.length(); i++) {
                coupons.add(new CouponItem(list.optJSONObject(i)));
            }
            return coupons;
        }
    }
}
