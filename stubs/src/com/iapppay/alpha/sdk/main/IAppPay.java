/*
 * Stand-in for the iAppPay SDK (not served by any registry). Billing is not rebuilt: every
 * payment answers cancelled, so nothing is ever paid.
 */
package com.iapppay.alpha.sdk.main;

import android.app.Activity;

import com.iapppay.alpha.interfaces.callback.IPayResultCallback;

public class IAppPay {

    /** The result code of a payment the user did not make. */
    public static final int PAY_CANCELLED = 2;

    public static void init(Activity activity, String appId, String extra) {
    }

    public static void startPay(Activity activity, String params, int payType,
            IPayResultCallback callback) {
        callback.onPayResult(PAY_CANCELLED, "", "支付取消");
    }
}
