package com.qihoo.gamecenter.sdk.login.plugin.register.view;

import android.view.View;

/**
 * A page of the register tabs.
 */
public interface RegisterView {

    View getView();

    void onShow();

    void onHide();
}
