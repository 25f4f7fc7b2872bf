package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Weibo SDK's token store (Weibo SDK 4.x): the token of the last Weibo
 * authorisation, kept in the app's preferences; empty when there was none.
 */
public class AccessTokenKeeper {

    private static final String PREFS = "com_weibo_sdk_android";

    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new Oauth2AccessToken(prefs.getString("uid", ""), prefs.getString("access_token", ""));
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("uid", token.getUid())
                .putString("access_token", token.getToken()).apply();
    }
}
