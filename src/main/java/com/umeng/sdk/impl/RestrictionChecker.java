package com.umeng.sdk.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/** Whether the user has restricted this app's background work: ads then keep away. */
public class RestrictionChecker {
    private static final RestrictionChecker INSTANCE = new RestrictionChecker();

    public static RestrictionChecker getInstance() {
        return INSTANCE;
    }

    public boolean isRestricted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return manager.isBackgroundRestricted();
    }
}
