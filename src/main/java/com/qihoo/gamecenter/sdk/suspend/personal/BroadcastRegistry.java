package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers the personal centre for the end of each login ("action_login_finish"). (Not the
 * picture cache of cache.bitmap.)
 */
public class BroadcastRegistry {

    public static void register(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter("action_login_finish");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // the app's own broadcast
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
