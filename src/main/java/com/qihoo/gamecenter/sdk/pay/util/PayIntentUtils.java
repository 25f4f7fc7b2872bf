package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Reads a pay intent.
 */
public class PayIntentUtils {

    /** Whether the payment names its bank (channel) already. */
    public static boolean hasBankCode(Intent intent) {
        return !TextUtils.isEmpty(intent.getStringExtra("bank_code"));
    }
}
