package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.VelteFenDetector;

/**
 * Facts about this device and run that the SDK's stat events carry.
 */
public class DeviceInfo {

    private static boolean launchSeen = false;

    public static String getDeviceId(Context context) {
        return DisplayUtils.getDeviceId(context);
    }

    /** 1 when the game runs in a cloud-play environment, else 0. */
    public static int getOpenCtns(Context context) {
        return VelteFenDetector.isVelteFenEnvironment(null, true) ? 1 : 0;
    }

    /** 1 for the first call since the process started, else 0. */
    public static synchronized int getLaunchState(Context context) {
        if (launchSeen) {
            return 0;
        }
        launchSeen = true;
        return 1;
    }

    /** 1 for the first call since this version of the game was installed, else 0. */
    public static int getInstallState(Context context) {
        String version = String.valueOf(DisplayUtils.getGameVersion(context));
        if (version.equals(PrefsUtils.getString(context, "install_state_version", null))) {
            return 0;
        }
        PrefsUtils.putString(context, "install_state_version", version);
        return 1;
    }

    /** The game gives the SDK no entry flag: 0. */
    public static int getEntryFlag(Context context) {
        return 0;
    }

    /** The game gives the SDK no status flag: 0. */
    public static int getStatusFlag(Context context) {
        return 0;
    }
}
