package com.qihoo.gamecenter.sdk.login.plugin.logic;

/**
 * A saved account was removed; success tells whether the account helper removed it too.
 */
public interface RemoveUserCallback {

    void onRemoved(boolean success, String name);
}
