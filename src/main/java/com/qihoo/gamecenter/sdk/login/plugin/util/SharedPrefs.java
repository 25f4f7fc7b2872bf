package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;

/**
 * The login part's preferences, kept in the SDK's preference file: the saved user names and
 * passwords, the bulletin, marquee and share settings the server hands over, and login flags.
 */
public class SharedPrefs {

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PrefsUtils.getBoolean(context, key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return PrefsUtils.getInt(context, key, defValue);
    }

    public static long getLong(Context context, String key) {
        return PrefsUtils.getLong(context, key, 0L);
    }

    public static String getString(Context context, String key) {
        return PrefsUtils.getString(context, key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PrefsUtils.putBoolean(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        PrefsUtils.putInt(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        PrefsUtils.putLong(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        PrefsUtils.putString(context, key, value);
    }

    /** The saved user names, "|" between them, the latest last. */
    public static String getUserList(Context context) {
        return PrefsUtils.getString(context, "login_userlist");
    }

    public static void saveUserList(Context context, String names) {
        PrefsUtils.putString(context, "login_userlist", names);
    }

    /** The saved passwords (MD5, "none" or "auto"), in the order of getUserList. */
    public static String getPasswordList(Context context) {
        return PrefsUtils.getString(context, "login_pwd");
    }

    public static void savePasswordList(Context context, String passwords) {
        PrefsUtils.putString(context, "login_pwd", passwords);
    }

    /** Whether the register form's hint is shown as a warning. */
    public static boolean isHintHighlighted(Context context) {
        return PrefsUtils.getBoolean(context, "reg_hint_highlighted", false);
    }

    /** Whether switching the account stays in the SDK's own login. */
    public static boolean readFlag(Context context, boolean defValue) {
        return PrefsUtils.getBoolean(context, "switch_account_in_sdk", defValue);
    }
}
