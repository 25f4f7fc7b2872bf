/*
 * Starts other apps on behalf of the SDK: an app store's detail page for a package, a game union
 * app's game page, or a browser for a URL. Each launcher first checks whether a target app is
 * installed and new enough through NetworkChecker. getAvailableAppStorePackage and
 * getAvailableGameUnionPackage pick the target package and return null when none fits, and callers
 * use that null to fall back to another route.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.state.PluginStatus;

import java.util.ArrayList;
import java.util.List;

public class AppLaunchHelper {
    /**
     * Order of preference: openUrlInBrowser uses the first entry here that can handle the URL.
     */
    private static final String[] browserPackages = new String[]{"com.qihoo.browser", "com.UCMobile", "com.android.chrome", "com.android.browser"};

    /**
     * Does nothing for an empty package name or when no suitable app store is installed. The index
     * is passed through as the start type extra.
     */
    public static void openAppInfoInAppStore(Context context, String pkgName, boolean autoDownload, int index) {
        if (!TextUtils.isEmpty(pkgName)) {
            String appStorePkg = getAvailableAppStorePackage(context);
            if (!TextUtils.isEmpty(appStorePkg)) {
                Intent shortcutIntent = context.getPackageManager().getLaunchIntentForPackage(appStorePkg);
                shortcutIntent.putExtra("from_out_side_start_type", index);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.putExtra("start_activity_index", 30);
                shortcutIntent.putExtra("from_out_side", context.getPackageName());
                shortcutIntent.putExtra("pkg_name", pkgName);
                shortcutIntent.putExtra("auto_download", autoDownload);
                context.startActivity(shortcutIntent);
                Logger.d("ActivityInvokeHelper", "startAppStoreToAppInfo: ", appStorePkg, " extras: ", shortcutIntent.getExtras());
            }
        }
    }

    public static boolean isAppStoreAvailable(Context context) {
        return !TextUtils.isEmpty(getAvailableAppStorePackage(context));
    }

    /**
     * Reports whether any activity can view the URL. A parse or lookup error counts as false.
     */
    public static boolean canOpenUrl(Context ctx, String url) {
        try {
            Intent browserIntent = new Intent("android.intent.action.VIEW");
            browserIntent.setData(Uri.parse(url));
            List<ResolveInfo> browser = ctx.getPackageManager().queryIntentActivities(browserIntent, 0);
            return browser != null && !browser.isEmpty();
        } catch (Throwable exp) {
            exp.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true once a game page activity has started, and false for an empty package name, no
     * usable game union app, or every candidate page failing.
     */
    public static boolean openGamePageInGameUnion(Context context, String pkgName, boolean autoDownload) {
        Logger.d("ActivityInvokeHelper", "startGamePageInGameUnion entry!, pkg: ", pkgName);
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        String gameUnionPkgName = getAvailableGameUnionPackage(context);
        if (TextUtils.isEmpty(gameUnionPkgName)) {
            return false;
        }
        String[] pageNames = new String[]{".activity.detailtab.detailmainactivity.GameDetailMianActivity", ".activity.detail.GameDetailActivity"};
        int length = pageNames.length;
        int i = 0;
        // Try each known detail page until one can be started
        while (i < length) {
            // A missing activity makes startActivity throw, which sends the loop on to the next
            // page name.
            String name = pageNames[i];
            try {
                Intent intent = new Intent(gameUnionPkgName + ".gamedetailactivity.open");
                ComponentName componentName = new ComponentName(gameUnionPkgName, gameUnionPkgName + name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                intent.putExtra("apkid", pkgName);
                intent.putExtra("backtomain", 0);
                intent.putExtra("run_down", autoDownload ? 1 : 0);
                context.startActivity(intent);
                return true;
            } catch (Throwable exp) {
                Logger.e("ActivityInvokeHelper", "start game page in game union error!", exp.getLocalizedMessage());
                i++;
            }
        }
        return false;
    }

    /**
     * Returns the app store package only when its reported version code is at least 199801;
     * otherwise null.
     */
    public static String getAvailableAppStorePackage(Context ctx) {
        String targetPkg = null;
        int appStoreCode = NetworkChecker.getAppVersionCode(ctx, "com.qihoo.appstore");
        if (appStoreCode >= 199801) {
            targetPkg = "com.qihoo.appstore";
        }
        Logger.d("ActivityInvokeHelper", "getAvaliableAppStorePkgNameForGamePage : ", targetPkg);
        return targetPkg;
    }

    /**
     * With the plugin enabled, the Qiku game union package wins if it is installed. Otherwise, or
     * when it is missing, the local game union package is used when its version code is at least
     * 20411. If neither fits, the result is null.
     */
    private static String getAvailableGameUnionPackage(Context ctx) {
        String gameUnionPkg = null;
        if (PluginStatus.getInstance().isEnabled()) {
            gameUnionPkg = NetworkChecker.getQikuGameUnionPackageName();
            if (!NetworkChecker.isAppInstalled(ctx, gameUnionPkg)) {
                gameUnionPkg = null;
            }
        }
        if (TextUtils.isEmpty(gameUnionPkg)) {
            String localGameUnion = NetworkChecker.getGameUnionPackageName();
            if (NetworkChecker.getAppVersionCode(ctx, localGameUnion) >= 20411) {
                gameUnionPkg = localGameUnion;
            }
        }
        Logger.d("ActivityInvokeHelper", "getAvalibleGameUnionPackageNameForGamePage : ", gameUnionPkg);
        return gameUnionPkg;
    }

    public static boolean openUrlInBrowser(Context context, String url) {
        Logger.d("ActivityInvokeHelper", "open browser, url: ", url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            List<ResolveInfo> browsers = context.getPackageManager().queryIntentActivities(intent, 0);
            if (browsers == null || browsers.isEmpty()) {
                return false;
            }
            List<String> browserPkgNames = new ArrayList();
            for (ResolveInfo browser : browsers) {
                browserPkgNames.add(browser.activityInfo.packageName);
            }
            // Loops over the preference list, not the query results, so a listed browser wins
            // wherever it appears among the results. For example, if the results are an unlisted
            // browser and then Chrome, Chrome is used.
            for (String pkgName : browserPackages) {
                if (browserPkgNames.contains(pkgName)) {
                    intent.setPackage(pkgName);
                    context.startActivity(intent);
                    return true;
                }
            }
            // None of the preferred browsers can handle the URL, so the first resolved activity's
            // package is used.
            intent.setPackage(browserPkgNames.get(0));
            context.startActivity(intent);
            return true;
        } catch (Throwable exp) {
            Logger.e("ActivityInvokeHelper", "open browser error", exp.getLocalizedMessage());
            return false;
        }
    }
}
