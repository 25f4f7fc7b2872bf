package com.qihoo.gamecenter.sdk.login.plugin.logic;

/**
 * The account names the account helper knows, or null without them.
 */
public interface UserNamesCallback {

    void onNamesLoaded(String[] names);
}
