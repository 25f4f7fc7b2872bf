package com.qihoo.gamecenter.sdk.suspend;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;

/**
 * The floating icon's entry at init: it gets the game's Activity, over which SuspendManager shows
 * the icon once started.
 */
public class QSuspendAgent {

    public static void init(Activity activity) {
        SuspendManager.getInstance().init(activity);
    }
}
