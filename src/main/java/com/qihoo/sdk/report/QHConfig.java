package com.qihoo.sdk.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Settings of the stats agent.
 */
public class QHConfig {

    // Address the records are posted to; nothing is sent while it is unset.
    private static String serverUrl;

    private static boolean manualMode = false;

    private static boolean recorderMode = false;

    private static int performanceLevel = 0;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * In manual mode records are only kept; QHStatAgent.upload sends them.
     */
    public static void setManualMode(boolean manual) {
        manualMode = manual;
    }

    public static boolean isManualMode(Context context) {
        return manualMode;
    }

    /**
     * In recorder mode records are only kept, as in manual mode.
     */
    public static void setRecorderMode(boolean recorder) {
        recorderMode = recorder;
    }

    public static boolean isRecorderMode() {
        return recorderMode;
    }

    /**
     * At level 2 records that fail to send are dropped instead of kept.
     */
    public static void setPerformanceLevel(int level) {
        performanceLevel = level;
    }

    public static boolean isPerformanceLevel(int level) {
        return performanceLevel == level;
    }

    /**
     * Debug mode is the app's debuggable build: records then go out at once.
     */
    public static boolean isDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
