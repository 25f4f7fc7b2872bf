package com.qihoo.sdkplugging.report;

import com.qihoo.gamecenter.sdk.common.util.ContextHolder;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;

/**
 * Events of the SDK's own screens that the plug-in side counts (pay started, submitted,
 * succeeded): handed to the host's stats through the plug-in manager's channel.
 */
public class PluginEventReporter {

    public static void onEvent(String eventId, HashMap params) {
        ApkPluggingManager.getInstance().eventToHostQHStat(ContextHolder.context, eventId, params);
    }
}
