package com.zentero.qcoinpay.listener;

import android.view.ViewGroup;

import com.zentero.qcoinpay.callback.BackNavigable;

/**
 * What the repeat-mobile-password page asks of its screen.
 */
public interface MimaSetConfirmListener extends BackNavigable {
    void clickSetMobilePwd(String phonePwd, String phonePwdOrgi);

    void handleExit();

    ViewGroup getRootViewGroup();
}
