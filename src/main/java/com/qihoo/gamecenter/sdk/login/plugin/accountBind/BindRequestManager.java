package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds this phone's number to the signed-in account. Without an answer the result is errno 9997.
 */
public class BindRequestManager {

    public void bind(Context context, Intent intent, final AccountBindCallback callback) {
        String mobile = context instanceof Activity
                ? NetworkUtil.getPhoneNumber((Activity) context) : "";
        String url = ErrorMessages.apiUrl(context, "CommonAccount.bindMobile", "mobile", mobile,
                "token", LoginInfo.getToken(), "qid", LoginInfo.getQid(), "src",
                IntentParams.fromIntent(intent));
        ServerAgent.fetchAsync(context, url, new ServerAgent.ReplyListener() {
            @Override
            public void onReply(String reply) {
                Map<String, String> result = new HashMap<String, String>();
                result.put("result", reply != null ? reply
                        : "{\"errno\":9997,\"errmsg\":\"请求超时\"}");
                callback.onResult(result);
            }
        });
    }
}
