package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The account server as the login screens reach it: the request addresses (one "method" each
 * at UrlBuilder's account address, the game's app key as "from", like RegisterName's
 * CommonAccount.checkAccountExist), the texts of its error numbers, and the accounts it reported
 * disabled or that are guests.
 */
public class ErrorMessages {

    /** The address of one account method with its parameters, given as name, value, ... */
    public static String apiUrl(Context context, String method, String... namesAndValues) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", method);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        return UrlBuilder.buildUrl(params, DisplayUtils.getAppKey(context));
    }

    /** Where a user whose account has no phone asks for the password back. */
    public static String getAppealUrl(Context context, String account) {
        try {
            return DisplayUtils.getServerUrl(context) + "/findpwd/appeal?account="
                    + URLEncoder.encode(account == null ? "" : account, "UTF-8");
        } catch (Exception e) {
            return DisplayUtils.getServerUrl(context) + "/findpwd/appeal";
        }
    }

    /** A new password (MD5) for the phone's account, proved by the SMS code sent to it. */
    public static String buildResetPwdParam(Context context, String phone, String smsCode,
            String password, String src) {
        return apiUrl(context, "CommonAccount.resetPwdBySms", "mobile", phone, "smscode", smsCode,
                "password", password, "src", src);
    }

    /** A new password (MD5) for the account, proved by the temporary token of its phone login. */
    public static String getResetPwdUrl(Context context, String account, String token,
            String password, String src) {
        return apiUrl(context, "CommonAccount.resetPwdByToken", "account", account, "tmptoken",
                token, "password", password, "src", src);
    }

    /** The text for an error number of a phone login, or "" to show the server's. */
    public static String getMessage(int errno, String errmsg) {
        StringKey key = null;
        switch (errno) {
            case 1030:
                key = StringKey.serverret_phonenum_empty;
                break;
            case 1034:
                key = StringKey.serverret_phone_length;
                break;
            case 1350:
                key = StringKey.serverret_smscode_empty;
                break;
            case 1351:
                key = StringKey.serverret_smscode_wrong;
                break;
            case 1353:
                key = StringKey.serverret_smscode_wrong_toomuch_times;
                break;
            case 221:
                key = StringKey.serverret_account_disabled;
                break;
            case 222:
                key = StringKey.serverret_account_invalid;
                break;
            default:
                return "";
        }
        return LoginStrings.get(key);
    }

    /** An account the server answered as disabled (221) is not offered for auto login. */
    public static boolean isUserDisabled(Context context, String name) {
        return PrefsUtils.getBoolean(context, "login_disabled_" + name, false);
    }

    public static void setUserDisabled(Context context, String name) {
        PrefsUtils.putBoolean(context, "login_disabled_" + name, true);
    }

    /** The quick-registered random account is a guest: its cookies are not kept for it. */
    public static boolean isGuest(Context context, String account) {
        return !TextUtils.isEmpty(account)
                && account.equals(PrefsUtils.getString(context, "login_random_account"));
    }

    public static void setGuest(Context context, String account) {
        PrefsUtils.putString(context, "login_random_account", account);
    }
}
