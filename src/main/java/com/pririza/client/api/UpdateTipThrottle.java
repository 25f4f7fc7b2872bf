package com.pririza.client.api;

import com.pririza.util.PrefUtil;

import java.util.Calendar;

public class UpdateTipThrottle {

    /**
     * Returns true and stores the current time if more than the interval has passed since the last tip.
     */
    public static boolean isTipDue(long interval) {
        // With no stored time the comparison is against 0, so the first call is due; the time is
        // stored only when due, so refused calls do not move the window.
        long lastTipTime = (Long) PrefUtil.get("last_tip_update_time",
                0L);
        long thisTime = Calendar.getInstance().getTimeInMillis();
        boolean isDue = thisTime - lastTipTime > interval;
        if (isDue) {
            PrefUtil.put("last_tip_update_time", Long.valueOf(thisTime));
        }

        return isDue;
    }

}
