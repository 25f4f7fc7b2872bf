package com.qihoo.sdkplugging.host.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;

/**
 * A plug-in screen inside the host's proxy Activity: the plug-in builds the screen of the view
 * type asked for on the Activity it is given (the view type is the command).
 */
public class ApkPluggingActivityProxy {

    private final ApkPluggingItem item;

    public ApkPluggingActivityProxy(ApkPluggingItem item) {
        this.item = item;
    }

    /** True when the plug-in built its screen on the activity. */
    public boolean create(Activity activity, int viewTypeId, Bundle params) {
        Object answer = item.doPluggingCommandInItem(item.getPluggingId(), 31, viewTypeId,
                new Object[] { activity, params });
        return Boolean.TRUE.equals(answer);
    }
}
