package com.qihoo.gamecenter.sdk.common.check;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;

/**
 * Whether the SDK can serve a call: it was set up by Matrix2.setActivity and is not shut down.
 */
public class SdkStateChecker {

    public static boolean isValid(Context context) {
        return context != null && SdkConfig.isActive();
    }
}
