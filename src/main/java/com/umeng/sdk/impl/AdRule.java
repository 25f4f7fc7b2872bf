package com.umeng.sdk.impl;

/** When the start (splash) ad may show: app versions, delay after the first start, interval and daily count. */
public class AdRule {
    private final boolean enabled;
    private final int minVersion;
    private final int maxVersion;
    private final long firstStartupMinutes;
    private final long intervalMinutes;
    private final int dayMaxCount;
    private final long requestIntervalMinutes;

    public AdRule(boolean enabled, int minVersion, int maxVersion, long firstStartupMinutes,
                  long intervalMinutes, int dayMaxCount, long requestIntervalMinutes) {
        this.enabled = enabled;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.firstStartupMinutes = firstStartupMinutes;
        this.intervalMinutes = intervalMinutes;
        this.dayMaxCount = dayMaxCount;
        this.requestIntervalMinutes = requestIntervalMinutes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public long getFirstStartupMinutes() {
        return firstStartupMinutes;
    }

    public long getIntervalMinutes() {
        return intervalMinutes;
    }

    public int getDayMaxCount() {
        return dayMaxCount;
    }

    public long getRequestIntervalMinutes() {
        return requestIntervalMinutes;
    }
}
