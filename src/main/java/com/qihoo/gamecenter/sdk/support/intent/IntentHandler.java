package com.qihoo.gamecenter.sdk.support.intent;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;

/**
 * Handles the intent the game was started with (Matrix2.handleIntent): a push message's page
 * ("fromPush" "1" with "page_url") opens in the web page screen with the push's extras. There is
 * none before the support part is started.
 */
public class IntentHandler {
    private static IntentHandler instance;
    private final Activity activity;

    private IntentHandler(Activity activity) {
        this.activity = activity;
    }

    public static synchronized void init(Activity activity) {
        instance = new IntentHandler(activity);
    }

    public static synchronized IntentHandler getInstance() {
        return instance;
    }

    public void handleIntent(Intent intent) {
        if (intent == null || !"1".equals(intent.getStringExtra("fromPush"))) {
            return;
        }
        String url = intent.getStringExtra("page_url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent page = new Intent();
        page.putExtras(intent);
        BbsLauncher.openUrl(activity, page, url, "push");
    }
}
