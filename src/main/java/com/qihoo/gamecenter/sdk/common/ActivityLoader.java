package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * What the dispatchers load for a function code: a control that takes over the host Activity, or
 * a call that answers without one.
 */
public class ActivityLoader {

    /**
     * Run once in the host Activity's onCreate, before its control's onCreateControl.
     */
    public interface ControlCallback {
        void run(ActivityHost host, Intent intent);
    }

    /**
     * Runs a call that needs no screen and answers through the callback.
     */
    public interface PluginResult {
        void execute(Context context, Intent intent, IDispatcherCallback callback);
    }
}
