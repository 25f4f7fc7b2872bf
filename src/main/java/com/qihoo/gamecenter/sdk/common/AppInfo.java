package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/**
 * The game's ids as the SDK knows it.
 */
public class AppInfo {

    public static String getAppId(Context context) {
        return DisplayUtils.getAppId(context);
    }
}
