package com.qihoo.gamecenter.sdk.pay.callback;

/**
 * A pay container: told when the amount left to pay changes.
 */
public interface PayCallback {
    void onPayAmountChanged(double payAmount);
}
