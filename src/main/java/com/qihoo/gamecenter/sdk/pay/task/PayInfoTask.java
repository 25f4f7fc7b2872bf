package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;

import org.json.JSONObject;

/**
 * What the pay password screen shows: a tip and ads with the server's time and their window;
 * execute(app key, channel, pay channel state).
 */
public class PayInfoTask extends PayHttpTask<PayInfoTask.PayInfo> {

    public PayInfoTask(Context context, CallbackRegistry.HttpCallback<PayInfo> callback) {
        super(context, callback, "/pay/info", "app_key", "channel", "state");
    }

    @Override
    protected PayInfo parse(JSONObject data) {
        return new PayInfo(data);
    }

    public static class PayInfo extends JsonResult {
        public PayInfo(JSONObject data) {
            super(data);
        }

        public String getCurrentTime() {
            return text("current_time");
        }

        public String getStartTime() {
            return text("start_time");
        }

        public String getEndTime() {
            return text("end_time");
        }

        /** "1" when the tip shows. */
        public String getTipFlag() {
            return data.optString("tip_flag", null);
        }

        public String getTipText() {
            return text("tip_text");
        }

        public ChargeInfoTask.AdInfo[] getAdInfos() {
            return ChargeInfoTask.AdInfo.list(data.optJSONArray("ads"));
        }
    }
}
