package com.zentero.qcoinpay.listener;

import android.view.ViewGroup;

import com.zentero.qcoinpay.callback.BackNavigable;

/**
 * What the set-mobile-password page asks of its screen.
 */
public interface MimaSetListener extends BackNavigable {
    void gotoConfirmMobilePwd(String mobilePwd);

    void handleExit();

    ViewGroup getRootViewGroup();
}
