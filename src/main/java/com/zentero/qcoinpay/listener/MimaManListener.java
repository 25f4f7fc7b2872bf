package com.zentero.qcoinpay.listener;

import com.zentero.qcoinpay.callback.BackNavigable;

/**
 * What the mobile-password management page asks of its screen.
 */
public interface MimaManListener extends BackNavigable {
    void forgetMobilePwd();

    void gotoSetMobilePwd();

    void modifyMobilePwd();

    void handleExit();
}
