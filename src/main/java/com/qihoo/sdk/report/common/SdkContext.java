package com.qihoo.sdk.report.common;

import android.content.Context;

/**
 * The agent's application context and the settings it reads from ConfigStore.
 */
public class SdkContext {

    /**
     * Internal errors ("dcsdk") reported in this process.
     */
    public static int errorReportCount = 0;

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static final Config config = new Config();

    private static Context appContext;

    // Bit n on: feature n is reported (11 pages, 16 push, 17 social).
    private static long flags = -1L;

    // Flag 2: internal errors are reported.
    private static int errorLevel = 2;

    private static long survivalSendTime = DAY;

    public static void initialize(Context context) {
        appContext = context;
        DateStore.mark(context, DateStore.DateKey.StartDate.name());
    }

    public static Context getAppContext(Context context) {
        if (context == null) {
            return appContext;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    public static void syncConfig(Context context) {
        flags = ConfigStore.getLong(context, "flags", -1L);
        errorLevel = (int) ConfigStore.getLong(context, "error_level", 2L);
        survivalSendTime = ConfigStore.getLong(context, "survival_send_time", DAY);
    }

    public static Config getConfig(Context context) {
        return config;
    }

    /**
     * Whether records of this kind are reported (all are unless switched off in ConfigStore).
     */
    public static boolean shouldReport(Context context, String filter) {
        return ConfigStore.getLong(context, "filter_" + filter, 1L) != 0;
    }

    public static int getErrorLevel(Context context) {
        return errorLevel;
    }

    public static long getSurvivalSendTime(Context context) {
        return survivalSendTime;
    }

    public static class Config {

        public boolean isEnabled(int flag) {
            return (flags & (1L << flag)) != 0;
        }
    }
}
