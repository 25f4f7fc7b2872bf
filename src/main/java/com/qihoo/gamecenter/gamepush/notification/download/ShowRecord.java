package com.qihoo.gamecenter.gamepush.notification.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When this device last showed a push notification.
 */
public class ShowRecord {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("game_push", Context.MODE_PRIVATE);
    }

    public static void recordShow(Context context) {
        prefs(context).edit().putLong("last_show", System.currentTimeMillis()).apply();
    }

    public static long getLastShow(Context context) {
        return prefs(context).getLong("last_show", 0L);
    }
}
