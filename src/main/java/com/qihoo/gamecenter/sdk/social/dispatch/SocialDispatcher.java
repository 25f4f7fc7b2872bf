/*
 * Routes SDK function codes to their handlers, either as direct calls (execute) or as screens
 * inside a host activity (startOutSDK). Both entry points check SDK state, let the anti-addiction
 * helper take the call first, and then route by bit. Codes with bit 0x100 go to the login
 * dispatcher. Codes with bit 0x400 go to the pay dispatcher when one exists. Everything else goes
 * to a switch that picks a plugin handler. Login callbacks are wrapped in LoginDispatcherCallback.
 * Static fields remember the last launched screen so that startOutSDK can close a duplicate
 * launch.
 */
package com.qihoo.gamecenter.sdk.social.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.CallbackIdStore;
import com.qihoo.gamecenter.sdk.common.DasReporter;
import com.qihoo.gamecenter.sdk.common.DeviceInfo;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SdkDispatcher;
import com.qihoo.gamecenter.sdk.common.SdkStrings;
import com.qihoo.gamecenter.sdk.common.check.SdkStateChecker;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.stat.EventKeys;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.util.FcmQueryHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.pay.modules.PayModule;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.social.dispatch.util.SocialConfig;
import com.qihoo.gamecenter.sdk.social.dispatch.util.SocialLog;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDetailLayer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinLayer;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionAction;
import com.qihoo.gamecenter.sdk.support.gift.GiftListLayer;
import com.qihoo.gamecenter.sdk.support.page.ExternalPageAction;
import com.qihoo.gamecenter.sdk.support.page.SupportLinkAction;
import com.qihoo.gamecenter.sdk.support.page.SupportPageAction;
import com.qihoo.gamecenter.sdk.support.page.WebPageAction;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareAction;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareHandler;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboAction;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShare;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalSuspendAction;
import com.qihoo.gamecenter.sdk.suspend.setting.SettingLayer;
import com.qihoo.report.DataReporter;

import java.lang.ref.WeakReference;

public class SocialDispatcher implements SdkDispatcher {

    /**
     * Static state shared by all instances: the last screen's activity, its function code, its
     * orientation and, for code 2049, its page URL. The activity is held weakly so it can still be
     * collected. Together these decide whether a new launch duplicates a screen that is still
     * open.
     */
    private static WeakReference lastActivity = new WeakReference(null);
    private static int lastFunctionCode = 0;
    private static int lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
    private static String lastPageUrl = "";

    private SdkDispatcher loginDispatcher = null;
    private SdkDispatcher payDispatcher = null;

    /**
     * The login dispatcher is always created. The pay dispatcher is created only when SocialConfig
     * enables it; without it, codes with the pay bit fall through to the plugin switch.
     */
    public SocialDispatcher() {
        loginDispatcher = new LoginDispatcher();
        if (SocialConfig.payModuleEnabled) {
            payDispatcher = new DispatcherPay();
        }
    }

    private IDispatcherCallback wrapCallback(Object target, Intent intent, int functionCode,
            IDispatcherCallback callback) {
        // A null callback stays null. An already wrapped callback is returned as is, so the login
        // result is not post-processed twice.
        if (callback == null) { 
            return callback;
        }
        if (callback instanceof LoginDispatcherCallback) {
            return callback;
        }
        return new LoginDispatcherCallback(target, intent, functionCode, callback);
    }

    /**
     * Each report has its own try block, so a failure in one never blocks the other or the pay
     * launch. The two flag events are sent only when the device flag equals 1.
     */
    private void reportStartupStats(Context context) {
        if (context == null) {
            return;
        }
        try {
            DasReporter.report(context, EventKeys.PAY_START, null);
        } catch (Exception e) {
        }

        try {
            if (DeviceInfo.getEntryFlag(context) == 1) {
                DasReporter.report(context, EventKeys.PAY_START_ENTRY_FLAG, null);
            }
            if (DeviceInfo.getStatusFlag(context) == 1) {
                DasReporter.report(context, EventKeys.PAY_START_STATUS_FLAG, null);
            }
        } catch (Exception e) {
        }

    }

    private void hookLoginCallback(Object target, Intent intent, int functionCode) {
        SocialLog.log("DispatcherSocial", new Object[]{"hookCallback4LoginModule Entry!"});
        // The default id 0 is used when the intent carries none. If no callback comes back for the
        // id, the intent is left untouched.
        long orgCallId = intent.getLongExtra("callback_id", 0L);
        IDispatcherCallback orgCallback = CallbackIdStore.remove(orgCallId);
        if (orgCallback != null) {
            IDispatcherCallback newCallback = wrapCallback(target, intent, functionCode,
                    orgCallback);
            // The original entry was removed above and the wrapper is registered under a new id.
            // That id replaces callback_id, so whoever resolves it later gets the wrapper.
            long newId = CallbackIdStore.register(newCallback);
            intent.putExtra("callback_id", newId);
            SocialLog.log("DispatcherSocial", new Object[]{"orgid = ", orgCallId, "newid = ",
                    newId});
        }
    }

    @Override
    public void execute(Context context, int functionCode, Intent intent,
            IDispatcherCallback callback) {
        SocialLog.log("DispatcherSocial", new Object[]{"execute() called, functionCode is ",
                Integer.valueOf(functionCode)});
        SocialLog.log("DispatcherSocial", new Object[]{"execute() called, param is ",
                intent.getExtras()});

        if (!SdkStateChecker.isValid(context)) {
            return;
        }

        // In-SDK calls skip the login check below. A null intent counts as an external call.
        boolean isCallInSDK = (intent != null)
                && intent.getBooleanExtra("is_in_sdk_call", false);
        String msgEmptyToken = null;
        // Applies to an external call whose code fails checkFunctionCode while nobody is logged
        // in. The first missing piece is reported, in this order: login never called, empty QT,
        // empty access token. If all three are present, the message stays null and dispatch
        // continues.
        if (!isCallInSDK && !DisplayUtils.checkFunctionCode(functionCode)
                && !LoginInfo.isLoggedIn()) {
            if (!SdkConfig.isLoginCalled()) {
                msgEmptyToken = String.format(SdkStrings.ERROR_FORMAT, new Object[]{"\u5c1a\u672a\u8c03\u7528\u767b\u5f55\u63a5\u53e3"});
            } else if (TextUtils.isEmpty(LoginInfo.getQt())) {
                msgEmptyToken = String.format(SdkStrings.ERROR_FORMAT, new Object[]{"SDK\u65e0\u767b\u5f55\u72b6\u6001QT"});
            } else if (TextUtils.isEmpty(LoginInfo.getAccessToken())) {
                msgEmptyToken = String.format(SdkStrings.ERROR_FORMAT, new Object[]{"SDK\u65e0\u767b\u5f55\u72b6\u6001access_token"});
            }
            if (!TextUtils.isEmpty(msgEmptyToken)) {
                if (callback != null) {
                    callback.onFinished(msgEmptyToken);
                }
                return;
            }
        }
        
        // the anti-addiction plugin may take over the call
        CommonLog.debug("start_realname_query","Social execute："+functionCode);
        if(FcmQueryHelper.handleExecute(context, functionCode, intent, callback)){
            CommonLog.debug("start_realname_query","Social 使用的是防沉迷插件："+functionCode);
            return;
        }

        // Routing example: 257 (0x101) has bit 0x100, so it goes to the login dispatcher with a
        // wrapped callback. 1025 (0x401) has bit 0x400, so it goes to pay with the raw callback.
        // 2049 (0x801) has neither bit and reaches the switch.
        if (loginDispatcher != null
                && (functionCode & 0x100) == 256) {
            SocialLog.log("DispatcherSocial",
                    new Object[]{"switch to login dispatcher execute!"});
            loginDispatcher.execute(context, functionCode, intent, wrapCallback(context, intent,
                    functionCode, callback));
        } else if (payDispatcher != null
                && (functionCode & 0x400) == 1024) {
            TraceLogger.debug("DispatcherSocial", "switch to pay dispatcher execute!");
            payDispatcher.execute(context, functionCode, intent, callback);
        } else {
            final long time = System.currentTimeMillis();

            // Logs the time elapsed since dispatch before forwarding, so the timing covers the
            // whole asynchronous handling.
            IDispatcherCallback finalCallback = new IDispatcherCallback() {
                @Override
                public void onFinished(String result) {
                    SocialLog.log("DispatcherSocial",
                            new Object[]{"fc = " + functionCode + " cost = "
                                    + (System.currentTimeMillis() - time)});
                    if (callback != null) {
                        callback.onFinished(result);
                    }
                }
            };

            ActivityLoader.PluginResult cb4Plugin = null;
            switch (functionCode) {
                case 2070: {
                    cb4Plugin = new ShareHandler();
                }
                    break;

                case 519: {
                    cb4Plugin = new SinaWeiboShare(context);
                }
                    break;

                case 2052:{
                    // This code is handled inline rather than through a plugin, so cb4Plugin stays
                    // null for it.
                    DataReporter.request(intent,finalCallback);
                    CommonLog.debug("654okhttp", "防沉迷（母体-3）：【替换接口，看函数返回值是否一致】");
                    break;
                }

                default:
                    // Unrecognized codes only log and never call the callback.
                    SocialLog.log("DispatcherSocial",
                            "Unrecognizedexecute function code: " + functionCode);
                    break;
            }

            if (cb4Plugin != null) {
                cb4Plugin.execute(context, intent, finalCallback);
            }
        }
    }

    @Override
    public void startOutSDK(ActivityHost host, int functionCode, Intent intent) {

        SocialLog.log("DispatcherSocial", new Object[]{
                "startOutSDK() called, functionCode is ", Integer.valueOf(functionCode)});
        SocialLog.log("DispatcherSocial",
                new Object[]{"startOutSDK() called, param is ", intent.getExtras()});

        Context context = (Context) host;
        // An invalid SDK state finishes the host immediately.
        if (!SdkStateChecker.isValid(context)) {
            ((Activity) host).finish();
            return;
        }

        // Code 0 finishes an Activity host. A host that is not an Activity falls through to
        // routing.
        if (functionCode == 0) {
            SocialLog.log("DispatcherSocial", new Object[]{"unknown function code finish!"});
            if (host != null && (host instanceof Activity)) {
                ((Activity) host).finish();
                return;
            }
        }

        boolean isCallInSDK = (intent != null)
                && intent.getBooleanExtra("is_in_sdk_call", false);
        if (!isCallInSDK) {
            DisplayUtils.checkFunctionCode(functionCode);
        }

        if (host != null && (host instanceof Activity)) {
            Activity activity = (Activity) host;

            // the anti-addiction plugin may take over the call
            long orgCallId = intent.getLongExtra("callback_id", 0L);
            // get rather than remove keeps the callback registered for the normal path. Only when
            // the helper takes over is the callback removed and the host finished.
            IDispatcherCallback orgCallback = CallbackIdStore.get(orgCallId);
            if (FcmQueryHelper.handleStartOutSDK(activity, functionCode, intent,
                    orgCallback)) {
                CallbackIdStore.remove(orgCallId);
                activity.finish();
                return;
            }
        }

        if (loginDispatcher != null
                && (functionCode & 0x100) == 256) {

            SocialLog.log("DispatcherSocial", new Object[]{"switch to login dispatcher!"});
            // The callback is swapped before the login dispatcher reads the intent, so that
            // dispatcher sees the wrapper's id.
            hookLoginCallback(host, intent, functionCode);
            loginDispatcher.startOutSDK(host, functionCode, intent);
        } else if (payDispatcher != null
                && (functionCode & 0x400) == 1024) {

            intent.getBooleanExtra("smzback", false);
            reportStartupStats(context);
            SocialLog.log("DispatcherSocial", new Object[]{"switch to pay dispatcher!"});

            if (intent != null) {
                // Attaches the current access token for the pay screen.
                intent.putExtra("access_token", LoginInfo.getAccessToken());
            }

            payDispatcher.startOutSDK(host, functionCode, intent);

            // Recording the pay code means the next plugin screen is not compared against a screen
            // opened before the pay launch.
            lastFunctionCode
                    = functionCode;
        } else {
            synchronized (lastActivity) {

                // Null once the previous activity has been collected, which turns off the
                // duplicate check.
                Activity lastActivityRef = (Activity) lastActivity.get();
                int orientation = ((Activity) host).getResources().getConfiguration().orientation;

                String curPageUrl = "";

                if (functionCode == 2049) {
                    curPageUrl = intent.getStringExtra("page_url");
                }

                // the same page is already showing: close the new activity
                if ((functionCode == 2049)
                        && (lastFunctionCode == 2049)) {

                    // Pages match when both URLs are empty or are equal ignoring case. Example: a
                    // second 2049 launch with the same URL finishes the new host. This happens
                    // only while the first is open and not finishing, in the same orientation.
                    if ((TextUtils.isEmpty(lastPageUrl) && TextUtils.isEmpty(curPageUrl))
                            || (!TextUtils.isEmpty(lastPageUrl) && lastPageUrl
                                    .equalsIgnoreCase(curPageUrl))) {
                        if (lastActivityRef != null
                                && lastActivityRef.isFinishing() == false
                                && lastOrientation == orientation) {
                            ((Activity) host).finish();
                            SocialLog.log("DispatcherSocial", "function code: " + functionCode
                                    + "  close same activity.");
                            return;
                        }
                    }

                } else if (lastFunctionCode == functionCode) {
                    // For other codes, a repeat of the same code is a duplicate under the same
                    // conditions. A rotated device, or a previous activity that is finishing, lets
                    // the new launch through.
                    if (lastActivityRef != null
                            && lastActivityRef.isFinishing() == false
                            && lastOrientation == orientation) {
                        ((Activity) host).finish();
                        SocialLog.log("DispatcherSocial", "function code: " + functionCode
                                + "  close same activity.");
                        return;
                    }
                }

                // Reached only for a launch that is not a duplicate, which becomes the new
                // reference. lastPageUrl changes only for code 2049 and otherwise keeps its older
                // value.
                lastFunctionCode = functionCode;

                if (lastFunctionCode == 2049) {
                    lastPageUrl = intent.getStringExtra("page_url");
                }

                lastActivity = new WeakReference((Activity) host);
                lastOrientation = orientation;
            }

            ActivityLoader.ControlCallback cb4Plugin = null;
            switch (functionCode) {
                case 263: {
                    cb4Plugin = new LoginModule();
                }
                    break;

                case 2049: {
                    cb4Plugin = new WebPageAction();
                }
                    break;

                case 2050: {
                    cb4Plugin = new SupportPageAction();
                }
                    break;

                case 2057: {
                	Activity activity = (Activity) host;                    
                	SystemMessageManager manager = SystemMessageManager.getInstance(activity);
                    // Clears the new customer-service flag, then opens the URL from FeatureChecker
                    // in the web page plugin.
                    manager.setCustomerServiceNew(false);
                    String url;
                                        
                   url = FeatureChecker.getPageUrl(activity.getApplicationContext());

                   intent.putExtra("page_url", url);
                   cb4Plugin = new WebPageAction();
                }
                    break;

                case 2059:
                    cb4Plugin = new SupportLinkAction();
                    break;

                case 2068:
                    cb4Plugin = new ExternalPageAction();
                    break;

                case 2069: {
                    cb4Plugin = new ShareAction();
                }
                    break;
                case 2071:
                    cb4Plugin = new SinaWeiboAction();
                    break;
                case 2072:
                    cb4Plugin = new CompetitionBulletinLayer();
                    break;
                case 2073:
                    cb4Plugin = new BulletinDetailLayer();
                    break;
                case 2074: {
                    cb4Plugin = new GiftListLayer();
                }
                    break;
                case 2081:
                    cb4Plugin = new PersonalSuspendAction();
                    break;
                // For code 2086 no plugin runs, and the host is not finished here.
                case 2086:
                    break;
                case 2087: {
                    cb4Plugin = new SettingLayer();
                }
                    break;
                case 2088: {
                    cb4Plugin = new GameUnionAction();
                }
                    break;
                case 2090: {
                    cb4Plugin = new WebPageAction();
                    // Uses the same web page plugin as 2049, but the URL comes from FeatureChecker
                    // instead of the caller.
                    intent.putExtra("page_url", FeatureChecker.getPageUrl(context));
                }
                    break;
                case 2091: {
                    cb4Plugin = new PayModule();
                }
                    break;

                default:
                    // Unknown codes only log, and the host activity is left as it is.
                    SocialLog.log("DispatcherSocial", "Unrecognizedfunction code: " + functionCode);
                    break;
            }

            if (cb4Plugin != null) {
                cb4Plugin.run(host, intent);
            }

        }
    }

}
