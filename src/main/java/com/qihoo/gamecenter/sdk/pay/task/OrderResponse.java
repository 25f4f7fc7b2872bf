package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;

import org.json.JSONObject;

/**
 * How a placed order stands; execute(order id, access token, last try "0"/"1"[, app key]). The
 * pay intent, when set, tells the server which app and user the order is for.
 */
public class OrderResponse extends PayHttpTask<OrderResponse.OrderResult> {

    private Intent intent;

    public OrderResponse(Context context, CallbackRegistry.HttpCallback<OrderResult> callback) {
        super(context, callback, "/pay/order/query", "order_id", "access_token", "last",
                "app_key", "qid");
    }

    public OrderResponse setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    protected OrderResult doInBackground(String... params) {
        String[] values = new String[5];
        System.arraycopy(params, 0, values, 0, Math.min(params.length, 4));
        if (intent != null) {
            values[3] = values[3] == null ? intent.getStringExtra("app_key") : values[3];
            values[4] = intent.getStringExtra("qihoo_user_id");
        }
        return super.doInBackground(values);
    }

    @Override
    protected OrderResult parse(JSONObject data) {
        return new OrderResult(data);
    }

    /**
     * An order as the server keeps it. getErrno() is its state: 0 paid, 11 waiting for the
     * payment, 22 failed; other codes are errors. Amounts are in fen.
     */
    public static class OrderResult extends JsonResult {
        public OrderResult(JSONObject data) {
            super(data);
        }

        public String getOrderId() {
            return text("order_id");
        }

        public int getErrno() {
            return data.optInt("order_errno", 11);
        }

        /** 0 when the order was found. */
        public int getStatus() {
            return data.optInt("order_status");
        }

        public String getMessage() {
            return text("message");
        }

        public int getAmount() {
            return data.optInt("amount");
        }

        public int getCouponAmount() {
            return data.optInt("coupon_amount");
        }

        public String getBalance() {
            return text("balance");
        }

        public String getErrorTip() {
            return text("error_tip");
        }

        public String getErrorLink() {
            return text("error_link");
        }

        public String getTipMessage() {
            return text("tip_message");
        }

        public String getRechargeReward() {
            return text("recharge_reward");
        }

        public String getAdImageUrl() {
            return text("ad_image_url");
        }

        public String getAdLinkUrl() {
            return text("ad_link_url");
        }

        public String getShareFlag() {
            return text("share_flag");
        }

        public String getCouponGiftFlag() {
            return text("coupon_gift_flag");
        }

        public String getCouponCount() {
            return text("coupon_count");
        }

        public String getCouponValue() {
            return text("coupon_value");
        }

        public String getCouponType() {
            return text("coupon_type");
        }

        public String getCouponName() {
            return text("coupon_name");
        }

        public String getRaffleUrl() {
            return text("raffle_url");
        }

        public String getRaffleChance() {
            return text("raffle_chance");
        }

        public String getRaffleAdUrl() {
            return text("raffle_ad_url");
        }

        public String getAddUpUrl() {
            return text("add_up_url");
        }

        public String getAddUpTitle() {
            return text("add_up_title");
        }
    }
}
