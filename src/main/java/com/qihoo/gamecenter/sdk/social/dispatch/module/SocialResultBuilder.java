package com.qihoo.gamecenter.sdk.social.dispatch.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.pay.modules.ModuleLauncher;

import org.json.JSONObject;

/**
 * The result a login call gives the game: a successful login ({"errno":0,"data":{...}}) signs
 * the user in with its tokens and runs what follows a login (ModuleLauncher: the bulletins, the
 * planning popup, the marquee); the text goes on as it came.
 */
public class SocialResultBuilder {

    public static String build(Context context, String result, Intent intent) {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("errno", -1) == 0 && data != null) {
                LoginInfo.saveTokens(data.optString("access_token", ""),
                        data.optString("refresh_token", ""));
                if (context instanceof Activity) {
                    new ModuleLauncher().launch((Activity) context, intent, null);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}
