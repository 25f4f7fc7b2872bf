package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers the personal centre for the end of each login ("action_login_finish"). (Not the
 * picture cache of cache.bitmap.)
 */
public class BroadcastRegistry {

    public static void register(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter("action_login_finish"));
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // never registered: the screen closed before its first load
        }
    }
}
