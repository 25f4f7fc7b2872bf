package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.login.plugin.login.UserManager;

/**
 * The accounts this device signed in with, set up when the game starts the SDK.
 */
public class AccountManager {

    private static AccountManager instance = null;
    private UserManager accountData = null;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        accountData = new UserManager(activity.getApplicationContext(), null);
    }

    public UserManager getAccountData() {
        return accountData;
    }
}
