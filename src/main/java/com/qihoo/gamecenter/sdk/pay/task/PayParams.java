package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends the SMS code that confirms a payment to the user's phone; execute(key, phone or card).
 * A sent code starts a countdown kept under the key, so every box with that key waits it out.
 */
public class PayParams extends PayHttpTask<PayParams.VerifyResult> {

    private final Intent intent;
    private String key;

    public PayParams(Context context, Intent intent, CallbackRegistry.HttpCallback<VerifyResult> callback) {
        super(context, callback, "/pay/sms", "key", "target", "order_id", "qid");
        this.intent = intent;
    }

    @Override
    protected VerifyResult doInBackground(String... params) {
        key = params.length > 0 ? params[0] : null;
        String target = params.length > 1 ? params[1] : null;
        return super.doInBackground(key, target, intent.getStringExtra("order_id"),
                intent.getStringExtra("qihoo_user_id"));
    }

    @Override
    protected VerifyResult parse(JSONObject data) {
        VerifyResult result = new VerifyResult(data);
        if (result.getCode() == 0) {
            VerifyResult.setCountdown(key, data.optLong("countdown", 60), result.getMessage());
        }
        return result;
    }

    public static class VerifyResult extends JsonResult {

        private static final HashMap<String, long[]> ENDS = new HashMap<String, long[]>();
        private static final HashMap<String, String> TIPS = new HashMap<String, String>();

        public VerifyResult(JSONObject data) {
            super(data);
        }

        public VerifyResult() {
            super(new JSONObject());
        }

        public void setCode(int code) {
            try {
                data.put("code", code);
            } catch (Exception e) {
                // a number always fits
            }
        }

        public void setMessage(String message) {
            try {
                data.put("message", message);
            } catch (Exception e) {
                // a text always fits
            }
        }

        /** 0 sent, 20 sent before and still valid, 23 no more codes today; others failed. */
        public int getCode() {
            return data.optInt("code");
        }

        public String getMessage() {
            return text("message");
        }

        /** Starts (or, with 0, ends) the countdown of the key, with the tip shown meanwhile. */
        public static synchronized void setCountdown(String key, long seconds, String... tips) {
            ENDS.put(key, new long[] { System.currentTimeMillis() + seconds * 1000 });
            TIPS.put(key, tips.length > 0 ? tips[0] : "");
        }

        public static synchronized void setTips(String key, String tips) {
            TIPS.put(key, tips);
        }

        public static synchronized long getRemainingSeconds(String key) {
            long[] end = ENDS.get(key);
            return end == null ? 0 : (end[0] - System.currentTimeMillis() + 999) / 1000;
        }

        public static synchronized String getTips(String key) {
            String tips = TIPS.get(key);
            return tips == null ? "" : tips;
        }
    }
}
