/*
 * Stand-in for the iAppPay SDK (not served by any registry): how a payment ended.
 */
package com.iapppay.alpha.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
