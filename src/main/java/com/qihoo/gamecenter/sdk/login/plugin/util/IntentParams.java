package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Values a screen reads from the intent that opened it.
 */
public class IntentParams {

    /** The game that called the SDK: the package of the intent's component. */
    public static String getCallerPackage(Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return "";
        }
        return intent.getComponent().getPackageName();
    }

    /** The source that account requests name: the "src" extra, else the calling game. */
    public static String fromIntent(Intent intent) {
        String src = intent == null ? null : intent.getStringExtra("src");
        return TextUtils.isEmpty(src) ? getCallerPackage(intent) : src;
    }

    public static String getPageName(Intent intent) {
        String name = intent == null ? null : intent.getStringExtra("page_name");
        return name == null ? "" : name;
    }
}
