package com.umeng.sdk.impl;

import android.content.Context;

import java.util.Calendar;

public class UiUtils {

    public static float dpToPx(Context context, float dp) {
        if (context == null || context.getResources() == null
                || context.getResources().getDisplayMetrics() == null) {
            return dp * 3.0f;
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        return (dp * scale + 0.5f);
    }

    public static boolean isSameDay(long timeA, long timeB) {
        Calendar calendarA = Calendar.getInstance();
        calendarA.setTimeInMillis(timeA);

        Calendar calendarB = Calendar.getInstance();
        calendarB.setTimeInMillis(timeB);

        return calendarA.get(Calendar.YEAR) == calendarB.get(Calendar.YEAR)
                && calendarA.get(Calendar.DAY_OF_YEAR) == calendarB.get(Calendar.DAY_OF_YEAR);
    }
}
