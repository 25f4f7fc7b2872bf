package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * The answer of the login's confirm dialog: its right button, its left button, or back.
 */
public interface ConfirmDialogListener {

    void onPositive();

    void onNegative();

    void onCancel();
}
