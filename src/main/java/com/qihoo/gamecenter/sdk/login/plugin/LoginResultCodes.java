package com.qihoo.gamecenter.sdk.login.plugin;

/**
 * Login results the game gets when no login reply from the server stands behind them.
 */
public class LoginResultCodes {

    public static class CallbackResult {
        public static final String CANCEL = "{\"errno\":-1,\"errmsg\":\"用户取消登录\"}";
        public static final String CANCELED = CANCEL;
        public static final String LOGIN_FAILED = "{\"errno\":1,\"errmsg\":\"登录失败\"}";
    }
}
