package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * Routes a function code: execute for calls answered without a screen, startOutSDK for screens
 * shown in the host Activity.
 */
public interface SdkDispatcher {

    void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback);

    void startOutSDK(ActivityHost host, int functionCode, Intent intent);
}
