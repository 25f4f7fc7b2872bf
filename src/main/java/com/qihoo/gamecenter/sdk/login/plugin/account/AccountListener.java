package com.qihoo.gamecenter.sdk.login.plugin.account;

/**
 * The binding of the account helper's service: connected or not, and its loss.
 */
public interface AccountListener {

    void onServiceConnected(boolean connected);

    void onServiceDisconnected();
}
