package com.qihoo.sdk.report.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the agent's events (start, last upload, survival report), kept by name.
 */
public class DateStore {

    public enum DateKey {
        StartDate, LastSendDate, SurvivalSendDate, SurvivalSendTime
    }

    public static void mark(Context context, String key) {
        LocalStore.putString(context, key, String.valueOf(System.currentTimeMillis()));
    }

    public static boolean isToday(Context context, String key) {
        long time = get(context, key);
        return time > 0 && day(time).equals(day(System.currentTimeMillis()));
    }

    /**
     * Whether at least {@code interval} ms have passed since the time kept under {@code key}.
     */
    public static boolean isTimeReached(Context context, String key, long interval) {
        return System.currentTimeMillis() - get(context, key) >= interval;
    }

    private static long get(Context context, String key) {
        try {
            return Long.parseLong(LocalStore.getString(context, key, "0"));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }
}
