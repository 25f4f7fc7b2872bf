package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;

/**
 * Whether a user has entered the game's activation code, as the activation screen (function
 * code 270) keeps it per user.
 */
public class ActivationCodeChecker {

    public static boolean isActivated(Context context, String userId) {
        return PrefsUtils.getBoolean(context, "activation_code_done_" + userId, false);
    }
}
