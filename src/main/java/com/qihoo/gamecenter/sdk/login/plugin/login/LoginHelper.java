package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;

/**
 * Small decisions and texts of the login screens.
 */
public class LoginHelper {

    /** The greeting after a login. */
    public static String getWelcomeMessage(Context context, String account) {
        return "欢迎回来，" + (account == null ? "" : account);
    }

    /** The toast of a login made while a plug-in runs the game's SDK calls. */
    public static String getPluginLoginTip(Context context, String account) {
        return getWelcomeMessage(context, account);
    }

    /** Quick register gives a random account where no phone can register by SMS. */
    public static boolean canRandomRegister(Context context, boolean phoneLoginAvailable) {
        return !phoneLoginAvailable;
    }

    /** Whether phone login and phone register are offered; on unless the setting turns it off. */
    public static boolean isQikuSwitchOpen(Context context) {
        return PrefsUtils.getBoolean(context, "login_phone_switch_open", true);
    }
}
