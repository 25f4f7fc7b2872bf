/*
 * Stand-in for the 360 safe pay keyboard SDK (not served by any registry): the keyboard that
 * trades the typed password for a token of the action. It asks the SDK's pay server
 * ({server}/pay/pwd/token), or for the mobile pay password the mobile pay password server
 * ({server}/mobilepwd/token), which answer from the passwords they were given.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;

import org.json.JSONObject;

public class TokenKeyboardView extends KeyboardView {

    public TokenKeyboardView(Context context) {
        super(context);
    }

    public void getToken(Context context, final QcoinBaseResponseHandler handler, String action,
            String qid, String trustToken, String tokenId) {
        final JSONObject query = new JSONObject();
        try {
            query.put("action", action);
            query.put("qid", qid);
            query.put("trust_token", trustToken);
            query.put("token_id", tokenId);
            query.put("pay_pwd", typed.toString());
        } catch (Exception e) {
            return;
        }
        typed.setLength(0);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = PayHttpTask.post(action.endsWith("yaphonepwd")
                        ? "/mobilepwd/token" : "/pay/pwd/token", query);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            handler.onNetWorkError(-1, "网络连接失败");
                        } else if (answer.optInt("errno", -1) == 0
                                && answer.optJSONObject("data") != null) {
                            handler.onSuccessed(answer.optJSONObject("data"));
                        } else {
                            handler.onFailed(String.valueOf(answer.optInt("errno", -1)), "",
                                    answer.optString("errmsg"));
                        }
                    }
                });
            }
        }).start();
    }
}
