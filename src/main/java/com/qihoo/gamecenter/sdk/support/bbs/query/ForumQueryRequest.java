package com.qihoo.gamecenter.sdk.support.bbs.query;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.net.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;

import java.net.URLEncoder;

/**
 * Asks the support server for the game's forum page when the page to open was not given:
 * GET {server}/10/bbs/query?appkey=..&access_token=.., answered with
 * {"error_code":0,"content":{"forum_url":..,"target_url":..}}. The answer goes to the callback
 * on the thread that executed the request.
 */
public class ForumQueryRequest {
    private final Activity activity;
    private final Intent intent;

    public ForumQueryRequest(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void execute(final RequestCallback callback) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                String url;
                try {
                    url = SdkConfig.getServerUrl() + "/10/bbs/query?appkey="
                            + URLEncoder.encode(DisplayUtils.getAppKey(activity), "UTF-8")
                            + "&access_token=" + URLEncoder.encode(String.valueOf(LoginInfo.getAccessToken()), "UTF-8");
                } catch (Exception e) {
                    url = SdkConfig.getServerUrl() + "/10/bbs/query";
                }
                final String result = ServerAgent.fetchWithFlag(activity, url, 0, false);
                handler.post(new Runnable() {
                    public void run() {
                        callback.onResult(result, activity);
                    }
                });
            }
        }).start();
    }
}
