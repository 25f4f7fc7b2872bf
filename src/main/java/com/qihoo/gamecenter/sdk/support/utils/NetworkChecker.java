package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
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

    // ---- sharing: the share screen (function code 2069) reads these extras ----

    private static void openShare(Context context, Intent intent, IDispatcherCallback callback) {
        intent.putExtra("function_code", 2069);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE);
        NetworkUtil.invoke(context, intent, callback);
    }

    /** Shares a link with its icon and picture, as the type says. */
    public static void share(Context context, String url, String title, String desc, String icon,
            String type, String picture, IDispatcherCallback callback) {
        Intent intent = new Intent();
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", title);
        intent.putExtra("share_desc", desc);
        intent.putExtra("share_icon", icon);
        intent.putExtra("share_type", type);
        intent.putExtra("share_pic", picture);
        openShare(context, intent, callback);
    }

    /** Shares a page into a slot; the share's id is the caller's own and is not sent. */
    public static void share(Context context, String title, String url, String desc, String icon,
            String picture, String slot, String shareId, IDispatcherCallback callback) {
        Intent intent = new Intent();
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", title);
        intent.putExtra("share_desc", desc);
        intent.putExtra("share_icon", icon);
        intent.putExtra("share_pic", picture);
        intent.putExtra("share_slot", slot);
        openShare(context, intent, callback);
    }

    /** As share, for a plug-in that gives the address first. */
    public static void thirdShare(Context context, String url, String title, String desc,
            String icon, String picture, String slot, String shareId, IDispatcherCallback callback) {
        share(context, title, url, desc, icon, picture, slot, shareId, callback);
    }

    /** Shares a page shown as its big picture. */
    public static void shareWithBigImage(Context context, String title, String url, String desc,
            String picture, String shareId, String miniProgramPath, IDispatcherCallback callback) {
        share(context, title, url, desc, null, picture, null, shareId, callback);
    }

    // ---- the game union app and the app store ----

    /** The game union app's package. */
    public static String getGameUnionPackageName() {
        return "com.qihoo.gameunion";
    }

    /** The game union app of the plug-in builds. */
    public static String getQikuGameUnionPackageName() {
        return "com.qiku.gameunion";
    }

    /** Whether the app is installed in a version that takes the SDK's intents. */
    public static boolean isPackageVersionOk(Context context, String packageName) {
        return getVersionCode(context, packageName) > 0;
    }

    /** Tells the opened app who opened it. */
    public static void setupIntent(Context context, Intent intent, String packageName) {
        intent.putExtra("from_out_side", context.getPackageName());
    }

    /** Whether opening the app store is switched off; no setting switches it off. */
    public static boolean isAppStoreBlocked() {
        return false;
    }
}
