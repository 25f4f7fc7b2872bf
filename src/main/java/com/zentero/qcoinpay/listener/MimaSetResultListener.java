package com.zentero.qcoinpay.listener;

import com.zentero.qcoinpay.callback.BackNavigable;

/**
 * What the mobile-password result page asks of its screen.
 */
public interface MimaSetResultListener extends BackNavigable {
    void handleExit();
}
