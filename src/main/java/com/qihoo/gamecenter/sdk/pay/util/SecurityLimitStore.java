package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;

/**
 * Keeps the security limit (in fen) the user set for quick-pay cards.
 */
public class SecurityLimitStore {

    public static void saveLimit(Context context, long limit) {
        PrefsUtils.putLong(context, "card_security_limit", limit);
    }
}
