package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;

/**
 * The signed-in user: qid, name, tokens and the Q/T cookies, and the state of the login flow.
 */
public class LoginInfo {

    private static String qid = "";
    private static String username = "";
    private static String nickname = "";
    private static String accessToken = "";
    private static String refreshToken = "";
    private static String token = "";
    private static String qCookie = "";
    private static String tCookie = "";
    private static boolean loggedIn = false;
    private static boolean loginCalled = false;
    private static boolean loginRunning = false;
    private static boolean offlineLogin = false;
    private static boolean supportOffline = false;
    private static boolean bulletinShowing = false;

    public static String getQid() {
        return qid;
    }

    public static String getUserId() {
        return qid;
    }

    public static String getGuid() {
        return qid;
    }

    /** Also kept as the last qid of this device, for getLastQid. */
    public static void saveQid(Context context, String value) {
        qid = value == null ? "" : value;
        PrefsUtils.putString(context, "login_last_qid", qid);
    }

    public static String getLastQid(Context context) {
        return PrefsUtils.getString(context, "login_last_qid");
    }

    public static String getUsername() {
        return username;
    }

    public static void saveUsername(String value) {
        username = value == null ? "" : value;
    }

    public static void saveNickname(String value) {
        nickname = value == null ? "" : value;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    /**
     * The tokens of a finished login: the user counts as signed in from now on.
     */
    public static void saveTokens(String access, String refresh) {
        accessToken = access == null ? "" : access;
        refreshToken = refresh == null ? "" : refresh;
        loggedIn = !TextUtils.isEmpty(accessToken);
    }

    public static String getToken() {
        return token;
    }

    public static void saveToken(String value) {
        token = value == null ? "" : value;
    }

    /** The Q and T cookies as one cookie string, "Q=...; T=...", or "" without them. */
    public static String getQt() {
        if (TextUtils.isEmpty(qCookie) && TextUtils.isEmpty(tCookie)) {
            return "";
        }
        return qCookie + "; " + tCookie;
    }

    public static String getCookie() {
        return getQt();
    }

    public static String getLoginCookie() {
        return getQt();
    }

    /**
     * Takes the Q and T cookies out of a cookie string split by the separator; other cookies are
     * left out.
     */
    public static void parseQt(String cookies, String separator) {
        if (TextUtils.isEmpty(cookies)) {
            return;
        }
        for (String part : cookies.split(separator)) {
            String cookie = part.trim();
            if (cookie.startsWith("Q=")) {
                qCookie = cookie;
            } else if (cookie.startsWith("T=")) {
                tCookie = cookie;
            }
        }
    }

    /** The Q and T cookies, each with its "Q="/"T=" prefix. */
    public static String[] getQihooToken() {
        return new String[] { qCookie, tCookie };
    }

    public static String[] getAccountInfo() {
        return getQihooToken();
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public static boolean isLoginCalled() {
        return loginCalled;
    }

    public static void setLoginCalled(boolean value) {
        loginCalled = value;
    }

    public static void setLoginRunning(boolean value) {
        loginRunning = value;
    }

    public static void setOfflineLogin(boolean value) {
        offlineLogin = value;
    }

    /** A user signed in offline skips the checks for tokens the server gives. */
    public static boolean isSkipLoginCheck() {
        return offlineLogin;
    }

    public static boolean isSupportOffline() {
        return supportOffline;
    }

    public static void setSupportOffline(boolean value) {
        supportOffline = value;
    }

    public static void setBulletinShowing(boolean value) {
        bulletinShowing = value;
    }

    /** Signs the user out: ids, tokens and cookies are dropped. */
    public static void clear() {
        qid = "";
        username = "";
        nickname = "";
        accessToken = "";
        refreshToken = "";
        token = "";
        qCookie = "";
        tCookie = "";
        loggedIn = false;
        offlineLogin = false;
    }

    public static void reset() {
        clear();
    }

    /** The account as the server gave it ("username", "nickname"); null changes nothing. */
    public static void setUserInfo(org.json.JSONObject user) {
        if (user != null) {
            saveUsername(user.optString("username", username));
            saveNickname(user.optString("nickname", nickname));
        }
    }
}
