package com.umeng.sdk.impl;

import android.content.Context;
import android.os.PowerManager;

import com.droidfun.app.SplashActivity;

public class AdShowManager {
    private AdRule adRule;
    private static AdShowManager instance = null;

    private AdShowManager() {
        long now = System.currentTimeMillis();
        if (!SpStore.contains("sp_first_startup_time")) {
            SpStore.put("sp_first_startup_time", now);
        }
        if (!UiUtils.isSameDay((long)SpStore.get("sp_gt_last_show_time", 0L), now)) {
            SpStore.put("sp_gt_day_max_count", 0);
        }
    }

    private static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    private boolean canShowGtAd() {
        AdRule rule = adRule;
        if (rule == null) {
            return false;
        }

        // 未启用时，广告不展示
        if (!rule.isEnabled()) {
            return false;
        }

        // 首次启动后未超过指定时间，不展示
        if (!isFirstStartupPassed()) {
            return false;
        }

        // 最后一次展示的距离现在超过指定间隔
        if (!isIntervalFromLastShowPassed()) {
            return false;
        }

        // 当天启动广告展示的次数超过设置值，不展示
        if (!isDayCountBelowMax()) {
            return false;
        }

        // 启动广告距离上次请求超过一定的时间才展示
        if (!isRequestIntervalPassed()) {
            return false;
        }

        // app版本不在指定范围，不展示
        if (!isVersionInRange()) {
            return false;
        }

        if (isBlocked()) {
            return false;
        }

        // 屏幕灭屏时不展示
        if (!isScreenOn(AppContext.getContext())) {
            return false;
        }

        return true;
    }

    private static boolean isBlocked() {
        return RestrictionChecker.getInstance().isRestricted();
    }

    private boolean isVersionInRange() {
        Integer config = (Integer) ConfigMap.getConfig().get("versionCode");
        return config <= adRule.getMaxVersion() && config >= adRule.getMinVersion();
    }

    private boolean isFirstStartupPassed() {
        long now = System.currentTimeMillis();
        long firstStartup = (long)SpStore.get("sp_first_startup_time", now);
        return (now - firstStartup) > adRule.getFirstStartupMinutes() * 60 * 1000;
    }

    private boolean isIntervalFromLastShowPassed() {
        long now = System.currentTimeMillis();
        long show = (long)SpStore.get("sp_gt_last_show_time", 0L);
        return (now - show) > adRule.getIntervalMinutes() * 60 * 1000;
    }

    private boolean isDayCountBelowMax() {
        int dayCount = (int)SpStore.get("sp_gt_day_max_count", 0);
        return dayCount < adRule.getDayMaxCount();
    }

    private boolean isRequestIntervalPassed() {
        long now = System.currentTimeMillis();
        long show = (long)SpStore.get("sp_gt_last_req_time", 0L);
        return (now - show) >= adRule.getRequestIntervalMinutes() * 60 * 1000;
    }

    public static AdShowManager getInstance() {
        if (instance == null) {
            instance = new AdShowManager();
        }
        return instance;
    }

    public void setAdRule(AdRule rule) {
        adRule = rule;
    }

    public void tryShowGtAd() {
        if (!canShowGtAd()) {
            return;
        }

        AdEventTracker.reportStartGt();

        Context context = AppContext.getContext();
        ActivityLauncher.launch(context, SplashActivity.class, "oi");

        // 设置本次广告时间
        SpStore.put("sp_gt_last_req_time", System.currentTimeMillis());
        SpStore.put("sp_gt_last_show_time", System.currentTimeMillis());
        SpStore.put("sp_gt_day_max_count", (int)SpStore.get("sp_gt_day_max_count", 0) + 1);
    }
}
