package com.qihoo.gamecenter.sdk.common;

import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;

/**
 * The sign-in state the plug-in manager answers the plug-ins with.
 */
public class LoginState {

    public static Boolean isLogin() {
        return LoginInfo.isLoggedIn();
    }

    /** A guest is a player signed in offline. */
    public static Boolean isGuest() {
        return LoginInfo.isSkipLoginCheck();
    }

    /** Signs the user out; reason is only logged. */
    public static void clearSession(String reason) {
        com.qihoo.gamecenter.sdk.common.util.CommonLog.d("LoginState", "clearSession ", reason);
        LoginInfo.clear();
    }
}
