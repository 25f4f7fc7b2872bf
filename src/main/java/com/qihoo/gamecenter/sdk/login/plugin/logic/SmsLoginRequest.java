package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One-key login with this phone's number: the server registers the number's account when it is
 * new (errno 0) or finds it (1037) and answers a temporary token for it ("tmptoken", "mobile").
 * Without the SIM's number the answer is errno -1; without the server's, 9997.
 */
public class SmsLoginRequest {

    public void request(Activity activity, Intent intent, final ResultCallback callback) {
        String mobile = NetworkUtil.getPhoneNumber(activity);
        if (TextUtils.isEmpty(mobile)) {
            deliver(callback, "{\"errno\":-1,\"errmsg\":\"获取手机号失败\"}");
            return;
        }
        String url = ErrorMessages.apiUrl(activity, "CommonAccount.upSmsLogin", "mobile", mobile,
                "src", IntentParams.fromIntent(intent));
        ServerAgent.fetchAsync(activity, url, new ServerAgent.ReplyListener() {
            @Override
            public void onReply(String reply) {
                deliver(callback, reply != null ? reply
                        : "{\"errno\":9997,\"errmsg\":\"请求超时\"}");
            }
        });
    }

    private static void deliver(ResultCallback callback, String result) {
        Map<String, String> res = new HashMap<String, String>();
        res.put("result", result);
        res.put("error_md5", "");
        callback.onComplete(res);
    }
}
