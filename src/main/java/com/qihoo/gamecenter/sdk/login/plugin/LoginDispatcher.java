package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackIdStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SdkDispatcher;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.ActivationCodeLayer;
import com.qihoo.gamecenter.sdk.login.plugin.qq.SocialAuthLayer;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

/**
 * The login part's function codes (bit 0x100). Its screens: login and switch account (257,
 * 258), register (259), real name (260) and the web page (263) run as DispatcherPay maps them;
 * the activation code (270) and the QQ and Weibo authorisations (271, 272) run here. Without a
 * screen: logout (265). The last login request is kept for a plug-in's QQ, Weibo or WeChat login
 * to run again.
 */
public class LoginDispatcher implements SdkDispatcher {

    public static IDispatcherCallback lastCallback = null;
    public static Intent lastIntent = null;

    @Override
    public void execute(Context context, int functionCode, Intent intent,
            IDispatcherCallback callback) {
        Logger2.debug("LoginDispatcher", "execute ", functionCode);
        if (functionCode == 265) {
            logout(context, callback);
        } else {
            Logger2.debug("LoginDispatcher", "Unrecognized execute function code: ", functionCode);
        }
    }

    /** Signs the user out; the next login starts without auto login. */
    private void logout(Context context, IDispatcherCallback callback) {
        SdkConfig.clearData();
        LoginInfo.setLoginCalled(false);
        PrefsUtils.putString(context, "try_auto_login", "0", "autologin_config");
        if (callback != null) {
            callback.onFinished(NetworkUtil.buildResultJson(0, "logout"));
        }
    }

    @Override
    public void startOutSDK(ActivityHost host, int functionCode, Intent intent) {
        Logger2.debug("LoginDispatcher", "startOutSDK ", functionCode);
        if (functionCode == 257 || functionCode == 258) {
            LoginInfo.setLoginCalled(true);
            lastIntent = intent;
            lastCallback = CallbackIdStore.get(intent.getLongExtra("callback_id", 0L));
        }
        if (functionCode == 270) {
            new ActivationCodeLayer().run(host, intent);
        } else if (functionCode == 271 || functionCode == 272) {
            new SocialAuthLayer().run(host, intent);
        } else {
            new DispatcherPay().startOutSDK(host, functionCode, intent);
        }
    }
}
