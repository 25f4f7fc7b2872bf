package com.qihoo.gamecenter.gamepush.notification.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.gamepush.notification.download.ShowRecord;

/**
 * The 24-hour limits of push notifications: one message is shown once in 24 hours, and a message
 * that is not always shown waits 24 hours after any notification shown before it.
 */
public class PushShowLimiter {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("game_push_shown", Context.MODE_PRIVATE);
    }

    public static boolean hasShown(Context context, String pushSdkId) {
        return System.currentTimeMillis() - prefs(context).getLong(pushSdkId, 0L) < DAY;
    }

    public static void record(Context context, String pushSdkId) {
        prefs(context).edit().putLong(pushSdkId, System.currentTimeMillis()).apply();
    }

    public static boolean hasShownOtherPush(Context context) {
        return System.currentTimeMillis() - ShowRecord.getLastShow(context) < DAY;
    }
}
