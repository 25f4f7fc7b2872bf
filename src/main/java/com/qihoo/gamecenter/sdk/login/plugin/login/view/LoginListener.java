package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import com.qihoo.gamecenter.sdk.login.plugin.account.CertConfig;

import java.util.Map;

/**
 * What the login screens ask of the layer that hosts them (LoginLayer): change the screen (the
 * state numbers of LoginLayer.switchState), the confirm dialog, and the login engine.
 */
public interface LoginListener {

    void showDefaultView();

    void switchStateWithData(int nextState, Map parameters);

    void showConfirmDialog(String titleText, String cancelBtnText, String okBtnText,
            ConfirmDialogListener listener);

    void hideConfirmDialog();

    int getCurrentState();

    /** Hides the current screen, as before another Activity covers the login. */
    void refreshCurrentView();

    CertConfig getAccountPlugin();
}
