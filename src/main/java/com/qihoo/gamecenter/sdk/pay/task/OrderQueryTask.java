package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;

import org.json.JSONObject;

/**
 * Places the app's order for a payment that first needs one (a 360-coin recharge made inside a
 * pay): the callback gets 65313 with the order id, or 65314 with the server's message.
 */
public class OrderQueryTask {

    public static final int ORDER_CREATED = 65313;
    public static final int ORDER_FAILED = 65314;

    private final Context context;
    private final Intent payIntent;
    private ActionCallback callback;

    public OrderQueryTask(Context context, Intent payIntent) {
        this.context = context;
        this.payIntent = payIntent;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public void start() {
        final JSONObject order = PayUtils.buildOrder(payIntent, null, null, null);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = PayHttpTask.post("/pay/apporder", order);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = answer == null ? null : answer.optJSONObject("data");
                        if (callback == null) {
                            return;
                        }
                        if (answer != null && answer.optInt("errno", -1) == 0 && data != null) {
                            callback.onAction(ORDER_CREATED, null, data.optString("app_order_id"));
                        } else {
                            callback.onAction(ORDER_FAILED, null,
                                    answer == null ? "网络连接失败" : answer.optString("errmsg"));
                        }
                    }
                });
            }
        }).start();
    }
}
