package com.zentero.qcoinpay.callback;

import android.view.ViewGroup;

/**
 * What the confirm-old-password page asks of its screen.
 */
public interface MimaConfirmCallback extends BackNavigable {
    void gotoConfirmMobilePwd(String token);

    ViewGroup getRootViewGroup();

    void handleExit();
}
