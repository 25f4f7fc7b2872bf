package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

/**
 * Receives a server task's answer (BaseHttpTask.execute) on the main thread; null when the
 * request failed.
 */
public class TaskCallback {

    public void onResult(String result, Context context) {
    }
}
