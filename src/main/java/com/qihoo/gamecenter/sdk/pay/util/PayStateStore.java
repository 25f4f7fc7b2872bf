package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;

/**
 * The last payment's channel and amount, kept so the next payment offers the same channel first.
 */
public class PayStateStore {

    public static void savePayType(Context context, String payType) {
        PrefsUtils.putString(context, "last_pay_type", payType);
    }

    public static String getPayType(Context context) {
        return PrefsUtils.getString(context, "last_pay_type");
    }

    public static void savePayAmount(Context context, String amount) {
        PrefsUtils.putString(context, "last_pay_amount", amount);
    }
}
