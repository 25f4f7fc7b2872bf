package com.qihoo.gamecenter.sdk.pay.pwd;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.pay.PayConstants.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayConstants.PayStatus;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;
import com.qihoo.gamecenter.sdk.pay.task.PayUtils;

import org.json.JSONObject;

/**
 * Checks the mobile pay password the user typed (the intent's "pay_pwd") with the pay server.
 * The listener gets VERIFY_MOBILE_PAY_PWD_SUCCESS with the password's token as text, or the
 * server's status (MOBILE_PAY_PWD_ERROR, MOBILE_PAY_PWD_ERROR_LOCK, NO_MOBILE_PAY_PWD,
 * QT_INVALID ...) with its message; LOCERROR without an answer.
 */
public class PayPwdSetRequest {

    private final Context context;

    public PayPwdSetRequest(Context context) {
        this.context = context;
    }

    public void request(Intent intent, final PayListener listener) {
        listener.onStart();
        final JSONObject query = PayUtils.buildOrder(intent, null, null, null);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = PayHttpTask.post("/pay/pwd/verify", query);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStatus(true, null);
                        if (answer == null) {
                            listener.onResult(PayStatus.LOCERROR, null, "网络连接失败，请稍后重试");
                            return;
                        }
                        JSONObject data = answer.optJSONObject("data");
                        PayStatus status = data == null ? PayStatus.FAILURE
                                : PayStatus.of(data.optString("status"));
                        listener.onResult(status, answer.optString("errmsg"),
                                status == PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS
                                        ? data.optString("pwd_token") : answer.optString("errmsg"));
                    }
                });
            }
        }).start();
    }
}
