package com.zentero.qcoinpay.callback;

/**
 * What the bind-mobile page asks of its screen.
 */
public interface BindMobileSmsCallback extends BackNavigable {
    void clickRequestSMSCode(String mobile);

    void clickVerifySMSCode(String code);

    void handleExit();
}
