package com.zentero.qcoinpay.callback;

/**
 * A screen that the back key (or its page's back button) leaves.
 */
public interface BackNavigable {
    void goBack();
}
