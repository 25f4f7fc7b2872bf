/*
 * Turns a notification click intent into an activity start and reports the outcome.
 * handlePushClick reads the push fields from the intent extras. Action 1 launches the installed
 * game through createLaunchIntent; if the game is missing and a download URL is present, it opens
 * that URL in the container page. Action 2 opens the web URL in the container page built by
 * createContainerIntent. A stat map collects the ids plus a pushDoActType value: 1 for a game
 * launch, 2 for a page. The map is sent with the success reports only after startActivity returns
 * normally.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.util.PushUtils;
import com.qihoo.gamecenter.sdk.common.DasReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.HashMap;

public class PushClickHandler {

    private final static String TAG = "DoPushNotificationReceiver";


    /**
     * When pkgName is empty, the component is resolved against the caller's own package through
     * setClassName(context, ...). The screen_orientation flag records whether the device is in
     * landscape at the moment of the click.
     */
    private Intent createContainerIntent(Context context, String pkgName) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        if (!TextUtils.isEmpty(pkgName)) {
            intent.setClassName(pkgName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        } else {
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        }
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        intent.putExtra("screen_orientation", isLandscape);
        return intent;
    }


    /**
     * Returns null for a null context or an empty package name, and also when the package has no
     * launcher intent. Otherwise it targets the named activity when one is given, or the package's
     * default launch activity.
     */
    private Intent createLaunchIntent(Context context, String pkgName, String activityName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            CommonLog.info(TAG, "invalide params ,param  is empty  in call openAppLuncher.");
            return null;
        }
        Intent launchIntent = null;
        if (!TextUtils.isEmpty(activityName)) {
            launchIntent = new Intent();
            try {
                // The component is not looked up here, so a missing activity surfaces only when
                // startActivity throws, and that exception is caught in handlePushClick.
                launchIntent.setClassName(pkgName, activityName);
            } catch (Exception e) {
                CommonLog.info(TAG,e);
                launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            }
        } else {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        }
        if (launchIntent == null) {
            return null;
        }
        CommonLog.info(TAG, "launchIntent  activity   getComponent:", launchIntent.getComponent() != null ? launchIntent.getComponent().toString() : "");

        // setFlags replaces any flags already on the intent, including those from
        // getLaunchIntentForPackage, with these two.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return launchIntent;
    }


    /**
     * 处理通知栏点击动作
     */
    public void handlePushClick(Context context, Intent intent, boolean isFromHost) {
        if (context == null || intent == null) {
            return;
        }
        CommonLog.info(TAG, "------- 由" + (isFromHost ? "母体" : "插件") + "处理本次通知栏点击动作 (开始) -------");
        // A missing action defaults to 0, which matches neither switch case, so nothing is
        // launched.
        int pushaction = intent.getIntExtra("pushid.action", 0);
        String activityname = intent.getStringExtra("push.activity");
        String pkgname = intent.getStringExtra("pushid.packagename");
        String webviewUrl = intent.getStringExtra("push.webview.url");
        String pushid = intent.getStringExtra("pushid");
        String pushSdkId = intent.getStringExtra("sdk.pushid");
        String pushType = intent.getStringExtra("sdk.push.type");
        String pushDownloadUrl = intent.getStringExtra("push.webview.download.url");
        String pushShortcutPname = intent.getStringExtra("push.notification.pkg.pname");
        DasReporter.Callback mHostPluginBizDataCallback = DasReporter.getCallback();
        CommonLog.info(TAG, "mHostPluginBizDataCallback: is null ?【", mHostPluginBizDataCallback == null, "】");
        HashMap<String, String> stat = new HashMap<>();
        stat.put("pushid", pushid);
        stat.put("pushtype", pushType);
        stat.put("pushActType", "" + pushaction);
        stat.put("push_sdk_id", pushSdkId);
        // This only reports a failure and does not return. For example, action 2 with an empty URL
        // reports here, then the switch skips the launch. The failure report is skipped entirely
        // when no callback is registered.
        if (pushaction <= 0 || (TextUtils.isEmpty(pkgname) && TextUtils.isEmpty(webviewUrl))) {
            if (mHostPluginBizDataCallback != null) {
                CommonLog.info(TAG, "mHostPluginBizDataCallback: do stat for click action do failed.");
                stat.put("errmsg", "push 点击事件参数异常");
                mHostPluginBizDataCallback.report(context, pushSdkId, 5, stat);
                mHostPluginBizDataCallback.report(context, "360pushsdk_prefix_clicked_failed", stat);
            }
        }
        CommonLog.info(TAG, "pushAction:", pushaction);
        CommonLog.info(TAG, "activityname:", activityname);
        CommonLog.info(TAG, "pkgname:", pkgname);
        CommonLog.info(TAG, "webviewUrl:", webviewUrl);
        CommonLog.info(TAG, "pushid:", pushid);
        CommonLog.info(TAG, "pushDownloadUrl:", pushDownloadUrl);
        Intent launchIntent = null;
        switch (pushaction) {
            case 1: // 点击游戏图标，唤醒游戏
                // When the game is not installed and there is no download URL, launchIntent stays
                // null. No activity starts and no success report is sent.
                if (PushUtils.isGameInstalled(context, pkgname)) {
                    // 已安装 ，拉起游戏。
                    CommonLog.info(TAG, "The phone is installed game:", activityname);
                    stat.put("pushDoActType", "1");
                    launchIntent = createLaunchIntent(context, pkgname, activityname);
                    if (launchIntent != null) launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (!TextUtils.isEmpty(pushDownloadUrl)) {
                    // 未安装,下载游戏,弹出webview
                    stat.put("pushDoActType", "2");
                    // 创建webview Intent
                    launchIntent = createContainerIntent(context, pushShortcutPname);
                    // These extras match the action 2 branch, except that page_url holds the
                    // download URL instead of the web URL.
                    launchIntent.putExtra("page_url", pushDownloadUrl);
                    launchIntent.putExtra("pushid", pushSdkId);
                    launchIntent.putExtra("id", pushid);
                    launchIntent.putExtra("pushType", pushType);
                    launchIntent.putExtra("fromPush", "1");
                    launchIntent.putExtra("plugin_extra_from", "webview_push");
                }
                break;
            case 2://打开网页路径
                if (!TextUtils.isEmpty(webviewUrl)) {
                    stat.put("pushDoActType", "2");
                    launchIntent = createContainerIntent(context, pushShortcutPname);

                    launchIntent.putExtra("page_url", webviewUrl);
                    launchIntent.putExtra("pushid", pushSdkId);
                    launchIntent.putExtra("id", pushid);
                    launchIntent.putExtra("pushType", pushType);
                    launchIntent.putExtra("fromPush", "1");
                    launchIntent.putExtra("plugin_extra_from", "webview_push");
                    CommonLog.info(TAG, "create OPEN_WEBVIEW  intent finished.");
                }
                break;
            default:
                break;
        }

        // 执行webview或游戏打开操作。
        if (launchIntent != null) {
            // started becomes true only if startActivity returns without throwing. A failed start
            // is logged only and sends no failure report.
            boolean started = false;
            try {
                context.startActivity(launchIntent);
                started = true;
            } catch (Exception ee) {
                CommonLog.error(TAG, ee);
            } catch (Throwable e) {
                CommonLog.error(TAG, e);
            }
            // 点击
            if (started && mHostPluginBizDataCallback != null) {
                CommonLog.info(TAG, "mHostPluginBizDataCallback: do stat for click action do Succ.");
                // The success reports reuse the stat map, which now includes pushDoActType from
                // the branch that built the intent.
                mHostPluginBizDataCallback.report(context, pushSdkId, 2, stat);
                mHostPluginBizDataCallback.report(context, "360pushsdk_prefix_clicked", stat);
            }
        }
        CommonLog.info(TAG, "------- 由" + (isFromHost ? "母体" : "插件") + "处理本次通知栏点击动作 (结束) -------");
    }
}
