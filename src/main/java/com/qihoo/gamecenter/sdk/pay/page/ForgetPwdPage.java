package com.qihoo.gamecenter.sdk.pay.page;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;

/**
 * The page where a user who forgot the mobile pay password sets a new one: the pay server's
 * page, opened as an SDK web page (2049). The callback hears when the page answers.
 */
public class ForgetPwdPage {

    private final Context context;
    private ActionCallback callback;

    public ForgetPwdPage(Context context) {
        this.context = context;
    }

    public void setActionCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /** Opens the page; fromPay tells that a payment waits for the new password. */
    public void show(boolean fromPay) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("page_url", SdkConfig.getServerUrl() + "/pay/pwd/forget?qid="
                + SdkConfig.getQid());
        intent.putExtra("page_from", fromPay ? "pay" : "setting");
        intent.putExtra("screen_orientation",
                context.getResources().getConfiguration().orientation == 2);
        NetworkUtil.invoke(context, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String result) {
                if (callback != null) {
                    callback.onAction(0, null, result);
                }
            }
        });
    }
}
