package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.task.OrderResponse;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;
import com.qihoo.gamecenter.sdk.pay.task.PayUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import org.json.JSONObject;

/**
 * The pay engine: places the order for the chosen channel with the pay server and tells the
 * listener how the payment stands. The server is a billing service this SDK cannot reach here:
 * whatever it answers is passed on, and an unpaid order is a failure.
 */
public enum PayConstants {
    INSTANCE;

    private static final String TAG = "PayConstants";

    /** How a payment, or a pay password step, ended. */
    public enum PayStatus {
        SUCCESS, FAILURE, ONGOING, LOCERROR, TOKEN_INVALID, QT_INVALID, ORDER_FAILURE,
        PWD_AND_SMS_NEEDED, PAY_PWD_NEEDED, CONFIRM_NEEDED, VERIFY_NEEDED, VERIFY_DEATH,
        VERIFY_INCORRECT, VERIFY_NO_RETRY, VERIFY_MOBILE_PAY_PWD_SUCCESS, NO_MOBILE_PAY_PWD,
        MOBILE_PAY_PWD_ERROR, MOBILE_PAY_PWD_ERROR_LOCK;

        /** The status for a server's "status" word; an unknown word is a failure. */
        public static PayStatus of(String name) {
            if (!TextUtils.isEmpty(name)) {
                for (PayStatus status : values()) {
                    if (status.name().equalsIgnoreCase(name)) {
                        return status;
                    }
                }
            }
            return FAILURE;
        }

        /** What a step asks of the screen (has_send_sms, smscodelen, interval for the SMS code). */
        public final java.util.HashMap<String, String> extras = new java.util.HashMap<String, String>();
    }

    /** Hears a payment's progress: its start, the loading text, its end and Alipay signing. */
    public interface PayListener {
        void onStart();

        void onStatus(boolean finished, String message);

        void onResult(PayStatus status, String title, String message);

        default void onOrderResult(PayStatus status, String title, String message,
                OrderResponse.OrderResult result) {
            onResult(status, title, message);
        }

        default void onAliSign(String signNo, boolean success, String message) {
        }
    }

    /**
     * Places the order described by payIntent (amount, product, user, token) for the channel and
     * reports it. payParams and params are extra name=value pairs for the order.
     */
    public void doPay(final PayCallback container, final Activity activity, final Intent payIntent,
            final PayChannel channel, final String[] payParams, final PayListener listener,
            final String... params) {
        listener.onStart();
        final JSONObject order = PayUtils.buildOrder(payIntent, channel, payParams, params);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = PayHttpTask.post("/pay/order", order);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(payIntent, answer, listener);
                    }
                });
            }
        }).start();
    }

    private static void deliver(Intent payIntent, JSONObject answer, PayListener listener) {
        listener.onStatus(true, null);
        if (answer == null) {
            listener.onResult(PayStatus.LOCERROR, null, "网络连接失败，请稍后重试");
            return;
        }
        PayLog.debug(TAG, "order answer:", answer);
        int errno = answer.optInt("errno", -1);
        JSONObject data = answer.optJSONObject("data");
        if (errno == 4010201) {
            listener.onResult(PayStatus.TOKEN_INVALID, null, answer.optString("errmsg"));
        } else if (errno == 4009911) {
            listener.onResult(PayStatus.QT_INVALID, null, answer.optString("errmsg"));
        } else if (errno != 0 || data == null) {
            listener.onResult(PayStatus.ORDER_FAILURE, null, answer.optString("errmsg"));
        } else {
            OrderResponse.OrderResult result = new OrderResponse.OrderResult(data);
            String orderId = data.optString("order_id");
            payIntent.putExtra("order_id", orderId);
            PayStatus status = PayStatus.of(data.optString("status"));
            for (String key : new String[] { "has_send_sms", "smscodelen", "interval" }) {
                status.extras.put(key, data.optString(key));
            }
            listener.onOrderResult(status, orderId, answer.optString("errmsg"), result);
        }
    }
}
