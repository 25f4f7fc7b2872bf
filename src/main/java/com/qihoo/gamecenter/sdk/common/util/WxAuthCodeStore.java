package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/**
 * The last code WeChat's authorisation gave, kept for the WeChat sign-in that follows.
 */
public class WxAuthCodeStore {

    public static void save(Context context, String code) {
        PrefsUtils.putString(context, "wx_auth_code", code, "wx_auth");
    }
}
