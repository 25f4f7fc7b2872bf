package com.qihoo.pushsdk;

import android.app.Application;

/**
 * Stand-in for the push SDK's entry, which cannot be had: no push server is reached, so the
 * device is registered nowhere and no message arrives.
 */
public class PushSdkWorker {

    public static void initPushWorker(Application application) {
    }
}
