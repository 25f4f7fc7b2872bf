package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.app.Activity;

/**
 * Asks the security app's sign-on service for its cookies. Without the service (see
 * SafeSsoTask) the answer is errno -1 and no cookies.
 */
public class SafeSsoRequest {

    public static void requestQt(Activity activity, SafeSsoTask.QtCallback callback) {
        callback.onQtResult(-1, "", "");
    }
}
