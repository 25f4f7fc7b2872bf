/*
 * Holds back the pay intents for function codes 1025, 1035 and 1036 when a guest must log in
 * first. handlePayIntent asks needForceLogin, starts a login through NetworkUtil and returns true
 * so Matrix2.invokeActivity stops. When the login ends, it either calls invokeActivity again with
 * the same intent or passes the login result to the game's callback. On that second pass
 * isLoggedIn is true, so needForceLogin is false and the payment goes ahead.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * 支付前登陆的辅助类
 */
public class OffLineHelper {

    /**
     * A null context only logs and returns, so the callback is never invoked. The wrapper lets a
     * null caller callback pass through without failing.
     */
    private static void startLogin(Activity context, final IDispatcherCallback callback) {
        if (context == null) {
            CommonLog.log("OffLineHelper", "startLogin context为null");
            return;
        }

        CommonLog.log("OffLineHelper", "startLogin");

        IDispatcherCallback rightCallback = new IDispatcherCallback() {
            @Override
            public void onFinished(String jsonString) {
                if (callback != null) {
                    callback.onFinished(jsonString);
                }
            }
        };

        Intent intent = new Intent();
        intent.putExtra("function_code", 257);
        // The orientation extra is a boolean that is true only for landscape, not the raw
        // configuration value.
        intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("guest_pay_with_login", true);

        NetworkUtil.login(context, intent, rightCallback);
    }

    /**
     * All three of cookie, access token and qid must be non-empty. Only the presence of the cookie
     * and token is logged, while qid is logged in full.
     */
    protected static boolean isLoggedIn() {
        boolean rs;
        String cookie = LoginInfo.getCookie();
        String accessToken = LoginInfo.getAccessToken();
        String qid = LoginInfo.getQid();

        // cookie 和 accessToken 只记录是否存在
        CommonLog.log("OffLineHelper", "cookie:", TextUtils.isEmpty(cookie) ? "null" : "***", ",accessToken:", TextUtils.isEmpty(accessToken) ? "null" : "***", ",qid:", TextUtils.isEmpty(qid) ? "null" : qid);

        rs = !TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(qid);
        return rs;
    }


    public static boolean handlePayIntent(final Activity context, final Intent intent, final IDispatcherCallback callback) {

        // -1 is used when the extra is missing, and it matches none of the pay codes, so such
        // intents fall through to false.
        int functionCode = intent.getIntExtra("function_code", -1);

        CommonLog.log("start_pay_test", "======functionCode:" + functionCode);

        if (functionCode == 1025 || functionCode == 1035 || functionCode == 1036) { //如果是某一种支付，判断是否已经登录

            CommonLog.log("start_pay_test", "调起支付");


            if (needForceLogin(intent)) {

                CommonLog.log("start_pay_test", "满足强制登录条件");

                startLogin(context, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String s) {
                        CommonLog.log("start_pay_test", "强登录结束");

                        // Login state is read again after the flow ends, whatever string it
                        // returned. Success re-runs the original intent, and failure forwards the
                        // login result s.
                        if (OffLineHelper.isLoggedIn()) {
                            Matrix2.invokeActivity(context, intent, callback);
                        } else {
                            if (callback != null) {
                                callback.onFinished(s);
                            }
                        }

                    }

                });

                // Returning true means the intent is now owned by the login flow and
                // invokeActivity must not start ContainerActivity.
                return true;
            }

        }

        return false; //默认不作任何操作
    }

    /**
     * Forces login only when all three hold in order: the intent supports switching, the user is
     * not logged in, and the plugging manager has guest pay force-login enabled.
     */
    private static boolean needForceLogin(Intent intent) {

        if (!AmountUtils.isSupportSwitch(intent)) {
             return false;
        }

        if(isLoggedIn()){
            return false;
        }

        CommonLog.log("start_pay_test", "isSupportSwitch 符合以上条件");

        if (!(ApkPluggingManager.getInstance().isGuestPayForceLogin() )) {
            return false;
        }

        CommonLog.log("start_pay_test", "isSupportSwitch 符合以上条件");
        return true;
    }


}
