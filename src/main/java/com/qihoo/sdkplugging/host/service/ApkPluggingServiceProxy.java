package com.qihoo.sdkplugging.host.service;

import android.app.Service;
import android.content.Intent;

import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;

/**
 * A plug-in's background work inside the host's proxy Service: each start is handed to the
 * plug-in (command 20001 with the Service and the intent).
 */
public class ApkPluggingServiceProxy {

    private final ApkPluggingItem item;

    public ApkPluggingServiceProxy(ApkPluggingItem item) {
        this.item = item;
    }

    /** True when the plug-in took the start. */
    public boolean start(Service service, Intent intent) {
        Object answer = item.doPluggingCommandInItem(item.getPluggingId(), 31, 20001,
                new Object[] { service, intent });
        return Boolean.TRUE.equals(answer);
    }
}
