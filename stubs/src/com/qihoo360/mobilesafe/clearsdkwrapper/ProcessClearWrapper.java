package com.qihoo360.mobilesafe.clearsdkwrapper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Stand-in for the phone cleaner's process-clear library (outside the SDK, not served): boot
 * "speeds the game up" by asking the system to end the other apps' background processes, where
 * the app may.
 */
public class ProcessClearWrapper {

    private final Activity activity;

    public ProcessClearWrapper(Activity activity) {
        this.activity = activity;
    }

    public void boot() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                    || process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                if (!pkg.equals(activity.getPackageName())) {
                    try {
                        am.killBackgroundProcesses(pkg);
                    } catch (SecurityException e) {
                        return;
                    }
                }
            }
        }
    }
}
