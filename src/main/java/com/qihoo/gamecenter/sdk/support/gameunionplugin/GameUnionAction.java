package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;

/**
 * The game union (2088): opens the game union app when it is installed; the SDK screen closes
 * either way.
 */
public class GameUnionAction implements ActivityLoader.ControlCallback {

    public void run(ActivityHost host, Intent intent) {
        Activity activity = (Activity) host;
        NetworkChecker.launchApp(activity, NetworkChecker.getGameUnionPackageName());
        activity.finish();
    }
}
