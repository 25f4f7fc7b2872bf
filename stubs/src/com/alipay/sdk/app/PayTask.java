/*
 * Stand-in for the Alipay SDK's PayTask (not served by any registry). Billing is not rebuilt:
 * every payment answers that the user cancelled it, so nothing is ever paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call, and answers a cancelled payment in Alipay's result form. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={支付取消};result={}";
    }
}
