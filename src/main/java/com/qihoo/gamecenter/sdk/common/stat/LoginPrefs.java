package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;

import java.util.HashMap;

/**
 * Stat attributes and the stat-related settings kept for the user: the last pay amount and
 * whether the user joined the experience plan.
 */
public class LoginPrefs {

    public static String getPrefix() {
        return "360sdk_";
    }

    public static HashMap<String, String> getFailParams(String reason) {
        return ActionReporter.createFailParam(reason);
    }

    public static HashMap<String, String> buildEventParam(String reason) {
        return ActionReporter.createFailParam(reason);
    }

    /**
     * The amount of the last payment, as saved by saveLastPayAmount.
     */
    public static HashMap<String, String> getSuccessParams(Context context) {
        return ActionReporter.createParam("PayAmount",
                String.valueOf(PrefsUtils.getLong(context, "last_pay_amount")));
    }

    public static void saveLastPayAmount(Context context, Long amount) {
        PrefsUtils.putLong(context, "last_pay_amount", amount == null ? 0L : amount);
    }

    public static boolean isExperienceJoined(Context context) {
        return PrefsUtils.getBoolean(context, "experience_joined", false);
    }

    public static void setExperienceJoined(Context context, boolean joined) {
        PrefsUtils.putBoolean(context, "experience_joined", joined);
    }
}
