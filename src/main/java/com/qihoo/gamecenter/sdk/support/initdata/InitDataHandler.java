package com.qihoo.gamecenter.sdk.support.initdata;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.support.utils.Logger;

/**
 * Takes the start settings a loaded plug-in brings. The support part's own settings come from
 * FeatureChecker.check, so nothing of them is taken from here; the settings are only logged.
 */
public class InitDataHandler {

    public static void handle(Activity activity, String initJson) {
        Logger.debug("InitDataHandler", "plug-in init data: ", initJson);
    }
}
