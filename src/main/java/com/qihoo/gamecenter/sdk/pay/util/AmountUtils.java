package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.pay.task.CouponListTask;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import java.util.ArrayList;

/**
 * Rules on pay amounts (in fen: 100 is one yuan) and the Alipay withholding choice kept per user.
 */
public class AmountUtils {

    public static boolean isZero(long amount) {
        return amount == 0;
    }

    /** Whole yuan, with no fen part. */
    public static boolean isWholeAmount(Long amount) {
        return amount != null && amount % 100 == 0;
    }

    /** An amount 360 coins and coupons cannot cover, as they count whole yuan only. */
    public static boolean isSpecialAmount(long amount) {
        return amount % 100 != 0;
    }

    /** Nothing is left to pay, so the balance row has nothing to offer. */
    public static boolean shouldHideBalance(long requiredAmount) {
        return requiredAmount <= 0;
    }

    /** Coupons count whole yuan: an amount under one yuan takes none. */
    public static boolean isCouponDisallowed(long amount) {
        return amount < 100;
    }

    /** The ad after a payment is for real payments only: a paid amount above zero. */
    public static boolean isPayAdAllowed(Intent intent) {
        return DisplayUtils.parseLong(intent.getStringExtra("amount")) > 0;
    }

    /** A game that plays offline lets its players pay only after a login. */
    public static boolean isSupportSwitch(Intent intent) {
        return intent.getBooleanExtra("support_offline", false);
    }

    /** Asks the server for the user's coupons for this order; an empty list when there are none. */
    public static void fetch(Activity activity, Intent intent,
            final APayContainer.ListCallback callback) {
        new CouponListTask(activity, new CallbackRegistry.HttpCallback<CouponListTask.Result>() {
            @Override
            public void onResult(int status, String message, CouponListTask.Result result) {
                callback.onResult(result == null ? new ArrayList() : result.getCoupons());
            }
        }).execute(SdkConfig.getAppKey(), SdkConfig.getAccessToken(), "1", "1", "0",
                intent.getStringExtra("amount"));
    }

    /** Whether the user has touched the withholding choice. */
    public static boolean hasStoredFlag(Context context, String user) {
        return PrefsUtils.getBoolean(context, "daikou_touched_" + user);
    }

    public static void setDaikouTouched(Context context, String user, boolean touched) {
        PrefsUtils.putBoolean(context, "daikou_touched_" + user, touched);
    }

    /** The user's withholding choice. */
    public static boolean getStoredFlag(Context context, String user) {
        return PrefsUtils.getBoolean(context, "daikou_checked_" + user);
    }

    public static void setDaikouChecked(Context context, String user, boolean checked) {
        PrefsUtils.putBoolean(context, "daikou_checked_" + user, checked);
    }

    /** The mobile pay password is asked unless small amounts go without it and this is one. */
    public static boolean isPwdRequired(long amount) {
        return !com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper.isLimitSwitchOn()
                || amount > com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper.getPayLimit();
    }
}
