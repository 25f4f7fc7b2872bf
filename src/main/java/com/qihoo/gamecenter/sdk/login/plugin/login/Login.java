package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.text.TextUtils;

/**
 * One login request as CertConfig.createLogin makes it: the account, its password (MD5, or
 * "none"/"auto" from the saved list) and the picture code the server asked for. The login type
 * is the way the last login was started (2 typed password, 4 phone, 5 automatic ...), which the
 * server is told.
 */
public class Login {

    private static String loginType = "2";

    public final String account;
    public final String password;
    public final boolean memoryPassword;
    public final String serverCode;
    public final String securityCode;

    public Login(String account, String password, boolean memoryPassword, String serverCode,
            String securityCode) {
        this.account = account;
        this.password = password;
        this.memoryPassword = memoryPassword;
        this.serverCode = serverCode;
        this.securityCode = securityCode;
    }

    /** No password to send: none typed and none saved. */
    public boolean isPwdNone() {
        return TextUtils.isEmpty(password) || "none".equals(password) || "auto".equals(password);
    }

    public static void setLoginType(String type) {
        loginType = type;
    }

    public static String getLoginType() {
        return loginType;
    }
}
