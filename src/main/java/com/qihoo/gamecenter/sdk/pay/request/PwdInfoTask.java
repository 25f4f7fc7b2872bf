package com.qihoo.gamecenter.sdk.pay.request;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;

import org.json.JSONObject;

/**
 * The user's pay password and small-amount settings; execute(user id, access token, password
 * switch known here).
 */
public class PwdInfoTask extends PayHttpTask<PwdInfoTask.PwdInfo> {

    public PwdInfoTask(Context context, CallbackRegistry.HttpCallback<PwdInfo> callback) {
        super(context, callback, "/pay/pwd/info", "qid", "access_token", "pwd_switch");
    }

    @Override
    protected PwdInfo parse(JSONObject data) {
        return new PwdInfo(data);
    }

    public static class PwdInfo extends JsonResult {
        public PwdInfo(JSONObject data) {
            super(data);
        }

        public boolean isPwdSwitchOn() {
            return data.optInt("pwd_switch") == 1;
        }

        public boolean isLimitSwitchOn() {
            return data.optBoolean("limit_switch");
        }

        /** The amount payable without the password, in fen. */
        public long getPayLimit() {
            return data.optLong("limit");
        }

        public long[] getPayLimits() {
            return longs("limits");
        }
    }
}
