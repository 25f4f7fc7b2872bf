package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;

/**
 * What the support screens check before they open: the network, installed apps and the
 * screen's orientation.
 */
public class NetworkChecker {

    public static void setOrientation(boolean landscape, Activity activity) {
        NetworkUtil.setScreenOrientation(landscape, activity);
    }

    public static void applyOrientation(boolean landscape, Activity activity) {
        NetworkUtil.setScreenOrientation(landscape, activity);
    }

    public static void applyScreenOrientation(boolean landscape, Activity activity) {
        NetworkUtil.setScreenOrientation(landscape, activity);
    }

    public static void setup(boolean landscape, Activity activity) {
        NetworkUtil.setScreenOrientation(landscape, activity);
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** Without a network the message is shown and false returned. */
    public static boolean checkNetwork(Context context, String message) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            return true;
        }
        ToastUtils.show(context, message);
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return DisplayUtils.isAppInstalled(context, packageName);
    }

    /** The installed app's version code, or -1 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getAppVersionCode(Context context, String packageName) {
        return getVersionCode(context, packageName);
    }

    /** Starts the app's launcher Activity; false when it has none. */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Whether the quit dialog's ad image was downloaded. */
    public static boolean isQuitImageExist(Context context) {
        return FileUtils.exists(FeatureChecker.getImagePath());
    }
}
