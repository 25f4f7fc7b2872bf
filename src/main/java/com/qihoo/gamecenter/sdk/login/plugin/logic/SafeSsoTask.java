package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.app.Activity;

/**
 * Sign-in through a security app's single sign-on service, which hands over the cookies of the
 * account signed in there. That app is not part of this program and no such service is bound.
 */
public class SafeSsoTask {

    public interface QtCallback {
        void onQtResult(int errno, String qid, String qt);
    }

    public static boolean checkValidService(Activity activity) {
        return false;
    }
}
