package com.qihoo.gamecenter.sdk.pay.helper;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;

/**
 * What the pay screens know of the user's mobile pay password while the SDK runs: whether it is
 * set (1), not set (0) or not yet asked (2), the same for the 360-coin password, and the small
 * amount (in fen) that may be paid without it.
 */
public class BiPayHelper {

    /** The small-amount limit offered when the user has chosen none: 200 yuan. */
    private static final int DEFAULT_LIMIT = 20000;

    private static int pwdSwitch = 2;
    private static int qcoinPwdSwitch = 2;
    private static boolean limitSwitch;
    private static int payLimit;
    private static int flag;

    /** The mobile pay password is offered wherever 360 coins are. */
    public static boolean isPwdSupported() {
        return !SdkConfig.isQihooCoinHidden();
    }

    public static int getPwdSwitch() {
        return pwdSwitch;
    }

    public static void setPwdSwitch(int value) {
        pwdSwitch = value;
    }

    public static void setQcoinPwdSwitch(int value) {
        qcoinPwdSwitch = value;
    }

    /** Whether small amounts are paid without the password. */
    public static boolean isLimitSwitchOn() {
        return limitSwitch;
    }

    public static void setLimitSwitch(boolean on) {
        limitSwitch = on;
    }

    public static int getPayLimit() {
        return payLimit;
    }

    public static void setPayLimit(int limit) {
        payLimit = limit;
    }

    public static int getDefaultLimit() {
        return DEFAULT_LIMIT;
    }

    /** 1 once an order of this payment was placed before the pay screen opened. */
    public static void setFlag(int value) {
        flag = value;
    }

    /** The user has no password yet, or has one but pays small amounts with it. */
    public static boolean shouldGuidePwdSetting() {
        return isPwdSupported() && (pwdSwitch == 0 || (pwdSwitch == 1 && !limitSwitch));
    }

    /** Forgets it all, as at a new login. */
    public static void clear() {
        pwdSwitch = 2;
        qcoinPwdSwitch = 2;
        limitSwitch = false;
        payLimit = 0;
        flag = 0;
    }
}
