package com.qihoo.gamecenter.sdk.support.module;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.support.intent.IntentHandler;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

/**
 * Starts the support part with the SDK: the game's intents are handled from now on, and the
 * system messages are asked for while the game is in front.
 */
public class SupportModule {

    public static void init(Activity activity) {
        IntentHandler.init(activity);
        SystemMessageManager.getInstance(activity).startQuery();
    }
}
