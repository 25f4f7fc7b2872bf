package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;

import java.util.HashMap;

/**
 * The login screens' stat events, their checks of names and passwords, and the set password
 * request.
 */
public class LoginReporter {

    /** A phone login's answer: the event "360sdk_login_" + tag with its errno. */
    public static void report(String result, String tag, Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("errno", String.valueOf(new org.json.JSONObject(result).optInt("errno", -1)));
        } catch (Exception e) {
            params.put("errno", "-1");
        }
        ActionReporter.report(context, "360sdk_login_" + tag, params);
    }

    /** A step of the real-name check: its type and value. */
    public static void report(Context context, int type, String value) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("value", value);
        ActionReporter.report(context, "360sdk_realname_report", params);
    }

    public static void reportState(Context context, int state) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("state", String.valueOf(state));
        ActionReporter.report(context, "360sdk_realname_state", params);
    }

    /** The set password request: the temporary password proves the account (both MD5). */
    public static String buildSetPasswordParams(Context context, String account,
            String oldPassword, String newPassword, String src) {
        return ErrorMessages.apiUrl(context, "CommonAccount.setPassword", "account", account,
                "password", Md5Util.md5(oldPassword == null ? "" : oldPassword), "newpwd",
                Md5Util.md5(newPassword), "src", src);
    }

    public static boolean containsChinese(String text) {
        return text != null && text.matches(".*[\\u4e00-\\u9fa5].*");
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** A user name of letters, digits and underscores only. */
    public static boolean isValidName(String name) {
        return name != null && name.matches("[A-Za-z0-9_]+");
    }

    public static boolean isWeakPassword(String password) {
        return NetworkUtil.isWeakPassword(password);
    }

    /** A password without blanks and Chinese: the cleaned text, or null when nothing was taken out. */
    public static Editable filterInput(Editable text) {
        String cleaned = text.toString().replaceAll("[\\s\\u4e00-\\u9fa5]", "");
        return cleaned.length() == text.length() ? null : new SpannableStringBuilder(cleaned);
    }
}
