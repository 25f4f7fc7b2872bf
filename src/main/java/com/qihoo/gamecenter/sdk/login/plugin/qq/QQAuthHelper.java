package com.qihoo.gamecenter.sdk.login.plugin.qq;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.ContextHolder;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;

/**
 * QQ sign-in for a plug-in's login: whether the QQ app is there, and the openid and token of the
 * last QQ authorisation, as kept in the SDK's preferences.
 */
public class QQAuthHelper {

    private static QQAuthHelper instance = null;

    public static synchronized QQAuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new QQAuthHelper();
        }
        return instance;
    }

    public boolean isInstalled(Context context) {
        return DisplayUtils.isAppInstalled(context, "com.tencent.mobileqq");
    }

    public static String getOpenId() {
        return ContextHolder.context == null ? ""
                : PrefsUtils.getString(ContextHolder.context, "qq_auth_openid");
    }

    public static String getAccessToken() {
        return ContextHolder.context == null ? ""
                : PrefsUtils.getString(ContextHolder.context, "qq_auth_access_token");
    }
}
