package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.pay.PayChannel;

import org.json.JSONObject;

/**
 * Whether the user set the mobile pay password and the 360-coin password; execute(user id).
 * Also builds the order a payment sends.
 */
public class PayUtils extends PayHttpTask<PayUtils.QueryResult> {

    public PayUtils(Context context, CallbackRegistry.HttpCallback<QueryResult> callback) {
        super(context, callback, "/pay/pwd/info", "qid");
    }

    @Override
    protected QueryResult parse(JSONObject data) {
        return new QueryResult(data);
    }

    public static class QueryResult extends JsonResult {
        public QueryResult(JSONObject data) {
            super(data);
        }

        public boolean isPayPwdOn() {
            return data.optInt("pwd_switch") == 1;
        }

        public boolean isQcoinPwdOn() {
            return data.optInt("qcoin_pwd_switch") == 1;
        }
    }

    /**
     * The order for a payment: the pay intent's string extras (amount, product, ids, token ...),
     * the channel's code as bank_code, the app key, each "name=value" of the parameters and each
     * other pay parameter as p{index}.
     */
    public static JSONObject buildOrder(Intent payIntent, PayChannel channel, String[] payParams,
            String[] params) {
        JSONObject order = new JSONObject();
        try {
            Bundle extras = payIntent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof String) {
                        order.put(key, value);
                    }
                }
            }
            order.put("app_key", SdkConfig.getAppKey());
            if (channel != null) {
                order.put("bank_code", channel.getCode());
            }
            for (String[] list : new String[][] { payParams, params }) {
                for (int i = 0; list != null && i < list.length; i++) {
                    int eq = list[i] == null ? -1 : list[i].indexOf('=');
                    if (eq > 0) {
                        order.put(list[i].substring(0, eq), list[i].substring(eq + 1));
                    } else if (list == payParams && list[i] != null) {
                        // a card order's values go by their place (card no, phone ...; on the
                        // confirm step the order id and the SMS code)
                        order.put("p" + i, list[i]);
                    }
                }
            }
        } catch (Exception e) {
            // a value json cannot hold is left out
        }
        return order;
    }
}
