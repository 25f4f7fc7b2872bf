/*
 * Handles the numbered commands that loaded plugins send to the host and maps each one to host
 * work: login and logout, payments, web pages, real-name checks, sharing, preferences and
 * login-state lookups. doPluggingCommand is the only entry point. It compares the command id
 * against a chain of constants, casts paramObj to the type that command expects, and returns
 * either a value or null. Many branches finish later rather than at once: payments, third-party
 * logins and real-name checks start an SDK call or a screen, then report back by sending a
 * numbered command to the current plugin through ApkPluggingManager. The activity passed to the
 * constructor is the context most handlers use to start screens and read preferences.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.alipay.sdk.app.PayTask;
import com.heepay.plugin.api.HPlugin;
import com.iapppay.alpha.interfaces.callback.IPayResultCallback;
import com.iapppay.alpha.sdk.main.IAppPay;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackIdStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseCallback;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseConfig;
import com.qihoo.gamecenter.sdk.common.diagnose.NetDiagnose;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.RealNameUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.util.WxAuthCodeStore;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.qq.QQAuthHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.FcmQueryHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.pay.service.OrderService;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.popup.PopupController;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;
import com.qihoo.gamecenter.sdk.support.wechat.WxLoginHelper;
import com.qihoo.gamecenter.sdk.support.wechat.WxLoginResult;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandCallback;
import com.qihoo.stat.QHStatDo;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PluggingCommandCallback, so an instance can be handed to the plugging layer as the
 * receiver of doPluggingCommand calls; each instance is bound to the one activity given at
 * construction.
 */
public class PluggingHostProxy implements PluggingCommandCallback {
    private static final String TAG = "PluggingHostProxy";
    /**
     * Set only by the constructor and never reassigned in this class, so every handler sees the
     * same activity; several methods return early when it is null.
     */
    private Activity mActivity = null;
    /**
     * Created on first use by getWxLoginHelper and reused afterwards, so init on the helper runs
     * at most once per proxy instance.
     */
    private WxLoginHelper helper;

    /**
     * Only stores the activity; no SDK or plugin setup happens here.
     */
    public PluggingHostProxy(final Activity activity) {
        mActivity = activity;
    }

    /**
     * Only commandId picks the branch; pluginId and methodId are not read. The return value
     * depends on the command: a Boolean or String for lookups, paramObj echoed back for the save
     * commands, and null for actions and for unknown ids.
     */
    @Override
    public Object doPluggingCommand(Integer pluginId, Integer methodId, Integer commandId, Object paramObj) {
        CommonLog.debug(TAG, "[doPluggingCommand] command=" + commandId);

        try {
            // The unboxing sits inside the try, so a null commandId throws a NullPointerException
            // that the catch at the end turns into a logged null result.
            int command = commandId;

            if (command == 20004) {
                CommonLog.debug(TAG, "[doPluggingCommand] 是否是登录状态");
                // Answers with a boxed Boolean from isLogined, which needs cookie, access token
                // and qid all to be non-empty.
                return isLogined();
            }

            if (command == 20005) {
                // Returns before the login finishes; the outcome goes to the plugin later as
                // command 8, carrying the cookie, from the callback built in startLogin.
                startLogin(mActivity);
                return null;
            }

            if (command == 20007) {
                // A non-String paramObj throws a ClassCastException here, which the outer catch
                // logs before returning null.
                openWebView(mActivity, (String) paramObj);
                return null;
            }

            if (command == 20008) {
                // startAlipay returns as soon as its worker thread starts; the plugin gets the
                // payment result later as command 13.
                startAlipay(paramObj);
                return null;
            }

            if (command == 20006) {
                // paramObj must be a JSONObject; the result comes back through mIPayResultCallback
                // as command 12.
                startIappayPay(paramObj);
                return null;
            }

            if (command == 20048) {
                // Heepay gives no callback in this class; only the payment call itself is made.
                startHeepay(paramObj);
                return null;
            }

            if (command == 20049) {
                // The NowPay result is sent to the plugin later as command 24, built inside
                // startNowPay.
                startNowPay(paramObj);
                return null;
            }

            if (command == 20002) {
                // The permission answer is returned boxed as a Boolean, not as a String.
                boolean isAllow = DisplayUtils.allowUseImei();
                return isAllow;
            }

            if (command == 20021) {
                boolean isAllow = DisplayUtils.allowUseLocation();
                return isAllow;
            }

            if (command == 20016) {
                CommonLog.debug(TAG, "执行游戏加速");
                // paramObj must be an Activity, because it becomes the ProcessClearWrapper's
                // context.
                new ProcessClearWrapper(((Activity) paramObj)).boot();
                return null;
            }

            if (command == 20014) {
                CommonLog.debug(TAG, "打开全屏的webview");
                String url = (String) paramObj;
                // A null or empty url is still opened, as an empty page_url; see
                // openFullScreenWebview.
                openFullScreenWebview(url);
                return null;
            }
            if (command == 20015) {
                CommonLog.debug(TAG, "打开 活动弹板 的webview");
                openFloatBoardWebview();
                return null;
            }

            if (command == 20017) {
                // Reads SdkConfig, while isLogined reads LoginInfo; the two lookups go through
                // separate classes.
                return getUserQid();
            }

            if (command == 20003) {
                return getUserQt();
            }

            if (command == 20063) {
                CommonLog.debug(TAG, "插件向母体保存qid的obj =" + null);
                CommonLog.debug(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                if (paramObj instanceof String) {
                    String qid_ = (String) paramObj;
                    CommonLog.debug(TAG, "获取插件向母体发命令保存的qid " + qid_);
                    // A value that is not a String is skipped without error. paramObj is still
                    // returned unchanged, so the caller gets back what it sent in every case.
                    LoginInfo.saveQid(mActivity, qid_);
                }
                return paramObj;
            }

            if (command == 20079) {
                CommonLog.debug(TAG, "插件向母体保存nickname的obj =" + null);
                CommonLog.debug(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                if (paramObj instanceof String) {
                    String nickname = (String) paramObj;
                    CommonLog.debug(TAG, "获取插件向母体发命令保存的nickname " + nickname);
                    // Same pattern as the qid save: a String is stored through LoginInfo, and
                    // anything else is ignored but echoed back.
                    LoginInfo.saveNickname(nickname);
                }
                return paramObj;
            }

            if (command == 20080) {
                CommonLog.debug(TAG, "插件向母体保存username的obj =" + null);
                CommonLog.debug(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                if (paramObj instanceof String) {
                    String username = (String) paramObj;
                    CommonLog.debug(TAG, "获取插件向母体发命令保存的username " + username);
                    // Username follows the same store-if-String, always-echo rule.
                    LoginInfo.saveUsername(username);
                }
                return paramObj;
            }
            if (command == 20066) {
                CommonLog.debug(TAG, "插件向母体保存token的obj =" + null);
                CommonLog.debug(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                if (paramObj instanceof String) {
                    String token = (String) paramObj;
                    // The token value is masked in the log, unlike the qid and nickname values
                    // logged above.
                    CommonLog.debug(TAG, "获取插件向母体发命令保存的token ***");
                    LoginInfo.saveToken(token);
                }
                return paramObj;
            }


            if (command == 20064) {
                CommonLog.debug(TAG, "插件向母体发送清除数据的命令");
                // A failure while clearing is caught here rather than by the outer catch, so the
                // command still returns null normally.
                try {
                    SdkConfig.clearData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            if (command == 20061) {
                CommonLog.debug(TAG, "插件向母体保存cookie的obj =" + null);
                CommonLog.debug(TAG, "paramObj instanceof String[]:" + (paramObj instanceof String[]));
                // Command 20061 takes a whole String array; 20062 below takes a single cookie
                // String. A value of the other shape is ignored by each.
                if (paramObj instanceof String[]) {
                    String[] cookies = (String[]) paramObj;
                    CommonLog.debug(TAG, "获取插件向母体发命令保存的 cookies " + cookies);
                    SdkConfig.saveCookies(cookies);
                }
                return paramObj;
            }
            if (command == 20062) {
                CommonLog.debug(TAG, "插件向母体保存cookie的 obj =" + (paramObj == null ? "null" : "***"));
                CommonLog.debug(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                if (paramObj instanceof String) {
                    String cookies = (String) paramObj;
                    CommonLog.debug(TAG, "获取插件向母体发命令保存的 cookies ***");
                    SdkConfig.saveCookie(cookies);
                }
                return paramObj;
            }

            if (command == 20019) {
                return getUserAccount();
            }

            if (command == 20018) {
                return getUserAccessToken();
            }

            if (command == 20020) {//执行切换账号
                // The cast in the log message means a non-String argument throws before the switch
                // runs, while a null argument passes and the switch proceeds.
                CommonLog.debug(TAG, "执行切换账号:" + (String) paramObj);
                dologinSwitchAccounts();
                return null;
            }

            if (command == 20022) {//获取论坛url
                return getBBSUrl();
            }
            if (command == 20023) {//获取客服url
                return getKefuUrl();
            }

            if (command == 20024) {//修改自动登录配置文件
                CommonLog.debug(TAG, "修改自动登录配置文件" + (String) paramObj);
                try {
                    // Writes the raw string under key try_auto_login in the autologin_config
                    // preference file; any failure is swallowed and the command still returns
                    // null.
                    PrefsUtils.putString(mActivity, "try_auto_login", (String) paramObj, "autologin_config");
                } catch (Exception e) {

                }
                return null;
            }

            if (command == 20025) { //获取自动登录配置文件
                CommonLog.debug(TAG, "获取自动登录配置文件");
                // Falls back to "1" when the key was never written, so a fresh install reads as
                // auto-login enabled.
                String config = PrefsUtils.getString(mActivity, "try_auto_login", "1", "autologin_config");
                CommonLog.debug(TAG, "获取自动登录配置文件: " + config);
                return config;
            }

            if (command == 20026) {
                return SdkConfig.getRepDeviceId();
            }

            if (command == 20081) {
                return SdkConfig.getDeviceData();
            }

            if (command == 20027) {
                return SdkConfig.getDeviceActiveData();
            }

            if (command == 20028) {
                // paramObj must be a Context; a null one is accepted here and rejected inside
                // logoutFromCommand.
                Context context = (Context) paramObj;
                logoutFromCommand(context);
                return null;
            }

            if (command == 20029) {
                String text = (String) paramObj;
                // Null or empty text shows nothing. Otherwise the toast is tied to the plugging
                // manager's work activity rather than mActivity.
                if (text != null && text.length() > 0) {
                    ApkPluggingManager apkPluggingManager = ApkPluggingManager.getInstance();
                    Activity workActivity = apkPluggingManager.getWorkActivity();
                    ToastUtils.showWithGravity(workActivity, text, Gravity.BOTTOM);
                }
                return null;
            }

            if (command == 20030) {
                // 20030 and 20031 only toggle the system-message list's showing flag: false here,
                // true below.
                SystemMessageManager.getInstance(mActivity).setListShowing(false);
                return null;
            }

            if (command == 20031) {
                SystemMessageManager.getInstance(mActivity).setListShowing(true);
                return null;
            }

            if (command == 20033) {
                // Returns whether a callback is registered under the Integer id in paramObj; a
                // null paramObj gives false.
                return findCpCallback(paramObj);
            }

            if (command == 20034) {
                // paramObj must be a list of [String result, IDispatcherCallback]; see
                // returnCpExcuteCallback.
                returnCpExcuteCallback(paramObj);
                return null;
            }
            if (command == 20035) {
                // paramObj must be an Intent for the pay screen; the result travels back as
                // command 23 and through the host handler.
                doPayCallback(paramObj);
                return null;
            }
            if (command == 20038) {
                DebugLog.log("jw", "unbind bank refresh");
                // Clears the cached bank data and marks the card list dirty, so the next read
                // reloads it.
                OrderService.clearBankCache();
                OrderService.setCardListDirty(true);
                return null;

            }
            if (command == 20037) {
                // Only an Integer flag is acted on, and only while logged in. Flag 0 skips the
                // status lookup and runs the anti-addiction query directly; any other flag first
                // checks real-name status in startRealNameTest.
                if (paramObj instanceof Integer) {
                    int flag = (Integer) paramObj;
                    CommonLog.debug(TAG, "实名制开始，登录信息 accessToken ==>" + (TextUtils.isEmpty(getUserAccessToken()) ? "null" : "***") + ",qihooId==>" + getUserQid());
                    if (isLogined()) {
                        if (flag != 0) {
                            startRealNameTest(getUserAccessToken(), getUserQid(), flag);
                        } else {
                            FcmQueryHelper.startQuery(mActivity);
                        }
                    }
                } else {
                    //不认识的 传参
                    CommonLog.debug(TAG, "打开实名制时传递参数有误==" + (paramObj == null ? null : paramObj.toString()));
                }
                // When the user is not logged in, or the flag is not an Integer, nothing is
                // started and the plugin gets no reply from this branch.
                return null;
            }
            if (command == 20041) {
                CommonLog.debug(TAG, "支付插件命令====开始了");
                // On every path the plugin gets command 22: with the screen's data after the
                // real-name screen closes, or null right away when the screen cannot be shown or
                // did not open.
                if (FcmQueryHelper.canShowRealName(mActivity, getUserQid())) {
                    boolean isOpen = FcmQueryHelper.openRealName(mActivity, new IDispatcherCallback() {
                        @Override
                        public void onFinished(String data) {
                            CommonLog.debug(TAG, "关闭支付插件调起的实名制：" + data);
                            ApkPluggingManager apkPluggingManager = ApkPluggingManager.getInstance();
                            apkPluggingManager.doPluggingCommand(1, 31, 22, data);
                        }
                    });
                    if (isOpen) {
                        //已打开实名制
                    } else {
                        //原本没有实名制
                        CommonLog.debug(TAG, "没有打开 实名制");
                        ApkPluggingManager apkPluggingManager = ApkPluggingManager.getInstance();
                        apkPluggingManager.doPluggingCommand(1, 31, 22, null);
                    }
                } else {
                    //压根不能调起实名制
                    CommonLog.debug(TAG, "压根不能调起的实名制");
                    ApkPluggingManager apkPluggingManager = ApkPluggingManager.getInstance();
                    apkPluggingManager.doPluggingCommand(1, 31, 22, null);
                }
                return null;
            }
            if (command == 20039) {
                Bundle bundle = new Bundle();
                // The function code goes in through a Bundle here. Other branches use putExtra;
                // both end up as intent extras.
                bundle.putInt("function_code", 1037);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                // NEW_TASK is set because the activity is launched from command-handling code, not
                // from a user action on mActivity's own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // screen_orientation is true only when mActivity's current configuration is
                // landscape.
                intent.putExtra("screen_orientation", mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                intent.putExtra("is_in_sdk_call", true);
                mActivity.startActivity(intent);
                return null;
            }
            if (command == 20040) {
                Intent intent = new Intent();
                intent.putExtra("function_code", 2091);
                // Opens the container's web layer with a fixed title, LOAD_URLDATA false and
                // portrait orientation; no url is passed in by the plugin.
                intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "支付宝签约");
                intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
                intent.putExtra("screen_orientation", false);
                intent.putExtra("is_in_sdk_call", true);
                intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("is_in_sdk_call", true);
                mActivity.startActivity(intent);
                return null;
            }
            if (command == 20043) {
                // Command 20043 is accepted but does nothing and returns null.
                return null;
            }
            if (command == 20042) {
                // The instanceof test already rejects null, so any non-String value returns null
                // instead of a Boolean.
                if (paramObj == null || !(paramObj instanceof String)) {
                    return null;
                }
                String channel = (String) paramObj;
                // The boxed Boolean from GameUnionHelper.check is handed straight back to the
                // plugin.
                boolean result = GameUnionHelper.check(mActivity, channel);
                return result;
            }
            if (command == 20047) {
                // Both share commands cast paramObj to JSONObject; any other type throws into the
                // outer catch.
                doThirdShare((JSONObject) paramObj);
                return null;
            }
            if (command == 20075) {
                doShare640((JSONObject) paramObj);
                return null;
            }
            if (command == 20065) {
                CommonLog.debug(TAG, "登录结束的命令处理");
                // Hands a [callback, result] list from the plugin back to the host callback it
                // carries.
                loginEndFromPlugin(paramObj);
                return null;
            }
            if (command == 20083) {
                CommonLog.debug("main_query_antandition", "实名制结束的命令处理！！！");
                // Same list shape as 20065, but the list ends a real-name flow.
                realnameEndFromPlugin(paramObj);
                return null;
            }
            if (command == 20084) {
                CommonLog.debug("main_query_antandition", "防沉迷接口查询结束的命令处理！！！");
                // Same list shape again, for the end of the anti-addiction query.
                realnameQueryEndFromPlugin(paramObj);
                return null;
            }
            if (command == 20067) {
                // The extra configuration object is returned as FeatureChecker produced it.
                return FeatureChecker.getExtraConfig(mActivity);
            }
            if (command == 20068) {
                CommonLog.debug(TAG, "登录插件命令====开始了");
                // The login query runs first, and only its callback starts the general query, so
                // the second never begins before the first reports.
                FcmQueryHelper.startLoginQuery(mActivity, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        FcmQueryHelper.startQuery(mActivity);
                    }
                });
                return null;
            }

            if (command == 20070) {
                // WeChat authorization asked for by a plugin is run in the host. Whatever the
                // outcome, a login request is resumed afterwards through doRetryWXLogin.
                CommonLog.debug(TAG, "PluggingHostProxy 插件里微信发起授权，在母体中进行授权");
                ToastUtils.show(mActivity, "正在打开微信...");
                // Local variable that shadows the field, filled by getWxLoginHelper so the field
                // still caches the helper.
                WxLoginHelper helper = getWxLoginHelper();
                if (!helper.isWxInstalled()) {
                    ToastUtils.show(mActivity, "检查微信是否安装");
                    // Without WeChat installed, the plugin is told through command 25 and the
                    // pending login resumes with no WeChat code attached.
                    sendWXauthResult("未安装微信");
                    doRetryWXLogin(false, null);
                    return null;
                }
                // wxLoginCallback handles the outcome asynchronously.
                helper.login(mActivity, wxLoginCallback);
                return null;
            }

            if (command == 20076) {
                CommonLog.debug(TAG, "PluggingHostProxy 插件里QQ发起授权，在母体中进行授权");
                QQAuthHelper qqAuthHelper = QQAuthHelper.getInstance(mActivity);

                // 判断是否安装了QQ客户端
                if (qqAuthHelper == null || !qqAuthHelper.isInstalled(mActivity)) {
                    // A null QQAuthHelper is treated the same as QQ not being installed. The
                    // pending login resumes at once without QQ credentials.
                    ToastUtils.show(mActivity, "检查QQ是否安装");
                    doRetryQQLogin(false);
                    return null;
                }

                ToastUtils.show(mActivity, "正在打开QQ...");
                // The QQ result arrives later through dealQQResult.
                openQQView();
                return null;
            }

            if (command == 20077) {
                CommonLog.debug(TAG, "PluggingHostProxy 插件里wb发起授权，在母体中进行授权");
                // No install check is made for Weibo before its screen opens.
                openWBView();
                return null;
            }

            //退出登录
            if (command == 20069) {
                // paramObj must be an Intent carrying quitCode, quitData and callback_id; see
                // doQuitCallback.
                Intent data = (Intent) paramObj;
                doQuitCallback(data);
                return null;
            }

            if (command == 20071) {//网络监测.
                Logger2.log(TAG, new Object[]{"open onNetDiagnose!!!!"});
                // Runs with the default diagnose config; the finish callback only logs, so the
                // plugin gets no result.
                NetDiagnose.getInstance().start(mActivity, DiagnoseConfig.DEFAULT, new DiagnoseCallback() {
                    @Override
                    public void onFinish() {
                        Logger2.log(TAG, new Object[]{"onNetDiagnoseFinish!"});
                    }
                });
                return null;
            }

            if (command == 20072) {
                // Returns the connectivity state as a boxed Boolean.
                boolean connected = NetworkChecker.isConnected(mActivity);
                return connected;
            }

            if (command == 20073) {
                try {
                    // Missing, non-Boolean or failing input all count as ready = true, so only an
                    // explicit Boolean false marks the plugin not ready.
                    if (paramObj == null || !(paramObj instanceof Boolean)) {
                        //如果插件没传值
                        SdkConfig.setPluginReady(true);
                    } else {
                        SdkConfig.setPluginReady(((boolean) paramObj));
                    }
                } catch (Exception e) {
                    SdkConfig.setPluginReady(true);
                }
                return null;
            }

            if (command == 20082) {
                // This command always answers false.
                boolean isSupport = false;
                return isSupport;
            }

        } catch (Exception e) {
            // Catches anything a branch throws, including a ClassCastException from a mistyped
            // paramObj. It logs the command id and falls through to return null.
            CommonLog.debug(TAG, "[doPluggingCommand] command=" + commandId + "，发生异常：" + e.toString());
        }

        // Unknown command ids, and every branch that fails, end here with null.
        return null;
    }

    private void openQQView() {
        CommonLog.debug(TAG, "openQQView()  1");
        // Nothing is opened and no login is resumed when there is no activity.
        if (mActivity == null) {
            return;
        }
        CommonLog.debug(TAG, "openQQView()  2");

        final Intent intent = new Intent();
        // Function code 271 selects the QQ login screen in the container. Its JSON result is
        // handed to dealQQResult.
        intent.putExtra("function_code", 271);
        intent.putExtra("is_in_sdk_call", true);
        Matrix2.invokeActivity(mActivity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                CommonLog.debug("qq_login", "qq登录结果：" + data);
                dealQQResult(data);
            }
        });
    }

    private void dealQQResult(String data) {
        // The login is resumed whether QQ succeeded or not; success only decides whether QQ
        // credentials are added.
        boolean isSucc = isQQDataSucc(data);
        doRetryQQLogin(isSucc);
    }

    private void dealWBResult(String data) {
        boolean isSucc = isWBDataSucc(data);
        doRetryWBLogin(isSucc);
    }

    private void doRetryQQLogin(boolean isSucc) {
        // Resumes the pending login. It prefers the intent and callback LoginDispatcher last used,
        // and falls back to a fresh function_code 257 intent and a callback looked up by its
        // callback_id extra. That extra defaults to 0 when missing, as it always is on the fresh
        // intent.
        IDispatcherCallback callback = LoginDispatcher.lastCallback;
        Intent loginIntent = LoginDispatcher.lastIntent;
        if (loginIntent == null) {
            loginIntent = getLoginIntent();
        }
        if (callback == null) {
            callback = CallbackIdStore.get(loginIntent.getLongExtra("callback_id", 0L));
        }

        if (isSucc) {
            String uid = QQAuthHelper.getOpenId();
            String access = QQAuthHelper.getAccessToken();
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(access)) {
                // The extras are written into the shared LoginDispatcher.lastIntent object itself
                // when one exists. They are added only when both the openid and the access token
                // are non-empty; otherwise the intent goes out unchanged.
                loginIntent.putExtra("sf_login_type", "qq");
                loginIntent.putExtra("qq_openid", uid);
                loginIntent.putExtra("qq_access", access);
            }
        }

        NetworkUtil.invoke(mActivity, loginIntent, callback);
    }

    private Intent getLoginIntent() {
        // Carries only function_code 257; no callback_id, orientation or in-sdk flag is set.
        Intent intent = new Intent();
        intent.putExtra("function_code", 257);
        return intent;
    }


    private boolean isQQDataSucc(String data) {
        // Returns true only for parseable JSON whose errno is 1. For example {"errno":1} gives
        // true, while {"errno":0}, an empty string or malformed text give false.
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(data);
            int errno = JsonUtils.getInt(json, "errno");
            if (errno == 1) {//登录成功
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    private void openWBView() {
        CommonLog.debug(TAG, "openWBView()  1");
        // Same guard as openQQView: with no activity, neither the screen nor the login resume
        // happens.
        if (mActivity == null) {
            return;
        }

        CommonLog.debug(TAG, "openWBView()  2");
        final Intent intent = new Intent();
        // Function code 272 selects the Weibo login screen; its JSON result goes to dealWBResult.
        intent.putExtra("function_code", 272);
        intent.putExtra("is_in_sdk_call", true);
        Matrix2.invokeActivity(mActivity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                CommonLog.debug(TAG, "WB登录结果：" + data);
                dealWBResult(data);
            }
        });
    }

    private void doRetryWBLogin(boolean isSucc) {
        // Resumes the pending login with the same fallback rules as doRetryQQLogin.
        IDispatcherCallback callback = LoginDispatcher.lastCallback;
        Intent loginIntent = LoginDispatcher.lastIntent;
        if (loginIntent == null) {
            loginIntent = getLoginIntent();
        }
        if (callback == null) {
            callback = CallbackIdStore.get(loginIntent.getLongExtra("callback_id", 0L));
        }

        if (isSucc) {
            // Weibo credentials come from the token AccessTokenKeeper saved, not from the screen's
            // result string. They are added only when the token exists and both its uid and token
            // are non-empty.
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity);
            if (accessToken != null) {
                String uid = accessToken.getUid();
                String token = accessToken.getToken();
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                    loginIntent.putExtra("sf_login_type", "weibo");
                    loginIntent.putExtra("weibo_uid", uid);
                    loginIntent.putExtra("weibo_token", token);
                }
            }
        }

        NetworkUtil.invoke(mActivity, loginIntent, callback);
    }

    private boolean isWBDataSucc(String data) {
        // Same errno == 1 rule as isQQDataSucc, applied to the Weibo screen's result.
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(data);
            int errno = JsonUtils.getInt(json, "errno");
            if (errno == 1) {//登录成功
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Receives the WeChat authorization outcome. It reports the raw error code to the plugin
     * first, then either resumes login with the auth code or resumes without it and shows a
     * failure toast.
     */
    private WxLoginHelper.LoginCallback wxLoginCallback = new WxLoginHelper.LoginCallback() {

        @Override
        public void onResult(WxLoginResult result) {
            if (result == null) {
                // A null result is reported to the plugin as command 25, and login resumes without
                // a code.
                CommonLog.debug(TAG, "WXLoginResult null !!! result=" + result);
                sendWXauthResult("WXLoginResult null !!!");
                doRetryWXLogin(false, null);
                return;
            }

            try {
                // Reporting errors are swallowed so they cannot stop the login handling below.
                wxauthQdas(result.resp);
            } catch (Exception e) {
            }

            CommonLog.debug(TAG, "PluggingHostProxy 回调 resultcode=" + result.resultCode);
            // A resultCode of 1 with a SendAuth.Resp stores the code, resumes login with it and
            // returns before any toast. When resultCode is 1 but resp has another type, no retry
            // is made and only the toast below runs.
            if (1 == result.resultCode) {//授权成功
                if (result.resp != null && result.resp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) result.resp).code;
                    CommonLog.debug(TAG, "命令后获取到的  onResp() code=" + (TextUtils.isEmpty(code) ? "null" : "***"));
                    // The code is stored through WxAuthCodeStore before the login request is sent.
                    WxAuthCodeStore.save(mActivity, code);
                    doRetryWXLogin(true, code);
                    return;
                }
            } else {
                doRetryWXLogin(false, null);
            }

            if (!TextUtils.isEmpty(result.errorMsg)) {
                // resultCode + "" is never empty, so the code is always appended. For example
                // errorMsg "cancel" with resultCode 2 shows "cancel(2)".
                ToastUtils.show(mActivity, "" + result.errorMsg + (TextUtils.isEmpty(result.resultCode + "") ? "" : ("(" + result.resultCode + ")")));
            } else {
                ToastUtils.show(mActivity, "微信授权失败");
            }
        }
    };

    private void doRetryWXLogin(boolean isSucc, String code) {
        // Same lastIntent/lastCallback fallback as the QQ and Weibo retries; on success only the
        // login type and the auth code are added.
        IDispatcherCallback callback = LoginDispatcher.lastCallback;
        Intent loginIntent = LoginDispatcher.lastIntent;
        if (loginIntent == null) {
            loginIntent = getLoginIntent();
        }
        if (callback == null) {
            callback = CallbackIdStore.get(loginIntent.getLongExtra("callback_id", 0L));
        }

        if (isSucc) {
            loginIntent.putExtra("sf_login_type", "weixin");
            loginIntent.putExtra("weixin_code", code);
        }
        NetworkUtil.invoke(mActivity, loginIntent, callback);
    }

    /**
     * Maps the WeChat error code to a short text for the plugin: ERR_OK gives "0", user cancel
     * gives "1", auth denied gives a fixed message, and any other code keeps the default text.
     */
    private void wxauthQdas(BaseResp baseResp) {
        if (baseResp == null) {
            return;
        }

        int errcode = baseResp.errCode;
        String desc = "发送返回";
        switch (errcode) {
            case BaseResp.ErrCode.ERR_OK:
                desc = "0";
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                desc = "1";
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                desc = "errcode:-4,发送被拒绝";
                break;
        }
        sendWXauthResult(desc);
    }

    private void sendWXauthResult(String message) {
        // Every WeChat status message goes to the plugin as command 25 with plugin id 1 and method
        // id 31.
        ApkPluggingManager apkPluggingManager = ApkPluggingManager.getInstance();
        apkPluggingManager.doPluggingCommand(1, 31, 25, message);
    }

    private WxLoginHelper getWxLoginHelper() {
        // Lazily creates and initialises the helper with mActivity, so later calls reuse the same
        // instance.
        if (helper == null) {
            helper = new WxLoginHelper();
            helper.init(mActivity);
        }
        return helper;
    }

    /**
     * Expects an ArrayList of [String result, IDispatcherCallback]. Fewer than two elements, or a
     * null callback, means nothing is called; extra elements are ignored; wrong element types
     * throw back to doPluggingCommand's catch.
     */
    public void returnCpExcuteCallback(Object obj) {
        if (obj == null) {
            return;
        }
        CommonLog.debug("cp_callback", "接收到来自插件的请求，需要调用CP的回调");
        ArrayList paramList = (ArrayList) obj;
        if (paramList != null) {
            if (paramList.size() >= 2) {
                String arg1 = (String) paramList.get(0);
                IDispatcherCallback callback = (IDispatcherCallback) paramList.get(1);
                if (callback == null) {
                    return;
                }

                callback.onFinished(arg1);
            }
        }
    }

    /**
     * Looks the Integer id up in CallbackRegistry and reports whether a callback exists there; a
     * non-Integer argument throws a ClassCastException.
     */
    public Boolean findCpCallback(Object obj) {
        if (obj == null) {
            return false;
        }
        Integer callbackId = (Integer) obj;

        IDispatcherCallback iDispatcherCallback = CallbackRegistry.getInstance().getCallback(callbackId);
        if (iDispatcherCallback != null) {
            return true;
        }
        return false;
    }

    /**
     * Registers a one-shot result callback before the screen starts, so the callback_id written
     * into the intent already resolves when the container reports back.
     */
    public void doPayCallback(Object obj) {
        if (obj == null) {
            return;
        }
        final Intent intent = (Intent) obj;
        long callbackId = CallbackIdStore.register(new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                DebugLog.log("jw", "data:" + data);
                ApkPluggingManager mgr = ApkPluggingManager.getInstance();
                // The result is sent to the plugin as command 23. It is also added to the same
                // intent, and that intent goes to the host handler as command 50005.
                mgr.doPluginCommandFormHostToCurPlugin(23, data);
                intent.putExtra("main_plugin_wallet_pay_result", data);
                ApkPluggingManager.getInstance().sendCommandToHostHandler(1, 31, 50005, intent);
            }
        });
        intent.putExtra("callback_id", callbackId);
        // The plugin's own intent is reused and retargeted to ContainerActivity. Every other extra
        // the plugin set on it travels with it.
        intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        mActivity.startActivity(intent);
    }

    private void doQuitCallback(Intent intent) {
        if (intent == null) {
            CommonLog.debug(TAG, "quit callback intent is empty,so return.");
            return;
        }

        //退出的参数列表
        int code = intent.getIntExtra("quitCode", 0);
        // quitCode defaults to 0 when missing. Any non-zero code also disables popups, releases
        // the suspend manager and records the exit statistic.
        String data = intent.getStringExtra("quitData");

        //退出的回调接口
        final long callbackId = intent.getLongExtra("callback_id", 0L);
        // The callback_id defaults to 0 when missing; the lookup result may be null, and then no
        // callback is made.
        IDispatcherCallback callback = CallbackIdStore.get(callbackId);
        if (code != 0) {
            PopupController.getInstance(mActivity).setEnabled(false);
            SuspendManager.getInstance().release();
            QHStatDo.OnExit();
        }

        // The system-message query stops for every quit, whatever the code.
        SystemMessageManager.getInstance(mActivity).stopQuery();

        if (callback != null) {
            callback.onFinished(data);
        }
    }

    /**
     * Expects an ArrayList of [callback, String result]. Shorter lists and non-list values are
     * ignored. A non-String second element throws before the callback check, and a first element
     * that is not an IDispatcherCallback is skipped silently.
     */
    private void loginEndFromPlugin(Object paramObj) {
        CommonLog.debug(TAG, "登录结束的命令处理 loginEndFromPlugin obj=" + paramObj);

        if (paramObj == null) {
            return;
        }

        ArrayList paramList = null;
        if (paramObj instanceof ArrayList) {
            paramList = (ArrayList) paramObj;
        }
        CommonLog.debug(TAG, "登录结束的命令处理 loginEndFromPlugin paramList=" + paramList);

        if ((paramList == null) || (paramList.size() < 2)) {
            return;
        }

        Object objCallback = paramList.get(0);
        CommonLog.debug(TAG, "登录结束的命令处理 loginEndFromPlugin objCallback=" + objCallback);

        String result = (String) paramList.get(1);
        CommonLog.debug(TAG, "登录结束的命令处理 loginEndFromPlugin result=" + result);

        if (objCallback == null) {
            return;
        }

        if (objCallback instanceof IDispatcherCallback) {
            ((IDispatcherCallback) objCallback).onFinished(result);
        }
    }

    /**
     * Same [callback, result] handling as loginEndFromPlugin, logged under the real-name tags.
     */
    private void realnameEndFromPlugin(Object paramObj) {
        CommonLog.debug("start_realname_test", "实名制结束的命令处理 realnameEndFromPlugin obj=" + paramObj);

        if (paramObj == null) {
            return;
        }

        ArrayList paramList = null;
        if (paramObj instanceof ArrayList) {
            paramList = (ArrayList) paramObj;
        }
        CommonLog.debug("start_realname_test", "实名制结束的命令处理 realnameEndFromPlugin paramList=" + paramList);

        if ((paramList == null) || (paramList.size() < 2)) {
            return;
        }

        Object objCallback = paramList.get(0);
        CommonLog.debug("start_realname_test", "实名制结束的命令处理 realnameEndFromPlugin objCallback=" + objCallback);

        String result = (String) paramList.get(1);
        CommonLog.debug("main_query_antandition", "实名制结束的命令处理 realnameEndFromPlugin result=" + result);

        if (objCallback == null) {
            CommonLog.debug("main_query_antandition", "没有回调objCallback");
            return;
        }

        if (objCallback instanceof IDispatcherCallback) {
            ((IDispatcherCallback) objCallback).onFinished(result);
        }
    }

    /**
     * Same [callback, result] handling again, for the anti-addiction query end.
     */
    private void realnameQueryEndFromPlugin(Object paramObj) {
        CommonLog.debug("start_realname_query", "防沉迷结束的命令处理 realnameQueryEndFromPlugin obj=" + paramObj);

        if (paramObj == null) {
            return;
        }

        ArrayList paramList = null;
        if (paramObj instanceof ArrayList) {
            paramList = (ArrayList) paramObj;
        }
        CommonLog.debug("start_realname_query", "防沉迷结束的命令处理 realnameQueryEndFromPlugin paramList=" + paramList);

        if ((paramList == null) || (paramList.size() < 2)) {
            return;
        }

        Object objCallback = paramList.get(0);
        CommonLog.debug("start_realname_query", "实名制结束的命令处理 realnameQueryEndFromPlugin objCallback=" + objCallback);

        String result = (String) paramList.get(1);
        CommonLog.debug("main_query_antandition", "防沉迷结束的命令处理 realnameQueryEndFromPlugin result=" + result);

        if (objCallback == null) {
            CommonLog.debug("main_query_antandition", "没有回调objCallback");
            return;
        }

        if (objCallback instanceof IDispatcherCallback) {
            ((IDispatcherCallback) objCallback).onFinished(result);
        }
    }

    /**
     * Runs logout synchronously through a new LoginDispatcher with function code 265 and the SDK
     * version as a string. The callback is null, so nothing reports back here.
     */
    private void logoutFromCommand(Context context) {
        if (context == null) {
            return;
        }
        CommonLog.debug("logout_from_apk", "母体开始处理退出登录：logoutFromCommand");
        Intent intent = new Intent();
        intent.putExtra("function_code", 265);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));

        LoginDispatcher login = new LoginDispatcher();
        login.execute(context, 265, intent, null);
    }


    /**
     * Starts the login screen through NetworkUtil. When it finishes, the CP matrix callback is run
     * with code 257 only if all login fields are now set, and the current cookie is pushed to the
     * plugin as command 8 in every case, even when empty.
     */
    protected void startLogin(final Context context) {
        if (context == null) {
            CommonLog.debug(TAG, "startLogin context为null");
            return;
        }

        CommonLog.debug(TAG, "startLogin");
        IDispatcherCallback callback = new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
                if (isLogined()) {
                    CommonLog.debug(TAG, "login ok:" + data);
                    CPCallBackMgr.MatrixCallBack cb = CPCallBackMgr.getMatrixCallBack();
                    CommonLog.debug("login_test", "cb:" + cb);
                    if (cb != null) {
                        cb.execute(mActivity, 257, data);
                    }
                } else {
                    CommonLog.debug(TAG, "login failed");
                }
                ApkPluggingManager pluggingManager = ApkPluggingManager.getInstance();
                pluggingManager.doPluginCommandFormHostToCurPlugin(8, LoginInfo.getCookie());
            }

        };
        Intent intent = new Intent();
        intent.putExtra("function_code", 257);
        // The screen opens in landscape only when the given context is currently landscape.
        intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("is_in_sdk_call", true);
        NetworkUtil.invoke(context, intent, callback);
    }

    /**
     * Reads params, paytype, angent_id and plugin_activity in that order. A JSONException stops at
     * the first missing key and leaves later values at their defaults: a missing paytype leaves
     * paytype 0, agentId "" and activity null, so mActivity is used.
     */
    @SuppressLint("NewApi")
    protected void startIappayPay(Object object) {
        JSONObject json = (JSONObject) object;
        String payParams = "";
        int paytype = 0;
        String agentId = "";
        Activity activity = null;
        try {
            payParams = json.getString("params");
            paytype = json.getInt("paytype");
            agentId = json.getString("angent_id");
            activity = (Activity) json.get("plugin_activity");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (activity == null) {
            activity = this.mActivity;
        }
        // isDestroyed needs API 17, which is why the method carries the NewApi suppression. A
        // finishing or destroyed activity aborts without telling the plugin.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            CommonLog.debug("IappayPay", "startIappayPay,but activity is null or isDestory?" + activity);
            return;
        }
        DebugLog.log("jw", "iappay obj:" + json);
        // init must come before startPay so the agent id is set for this payment.
        IAppPay.init(activity, agentId, "");
        IAppPay.startPay(activity, payParams, paytype, mIPayResultCallback);
    }

    /**
     * Packs resultCode, signvalue and resultInfo into a JSON object and sends it to the plugin as
     * command 12. If a put fails, the partial object is still sent.
     */
    IPayResultCallback mIPayResultCallback = new IPayResultCallback() {

        @Override
        public void onPayResult(final int resultCode, String signvalue,
                                final String resultInfo) {
            CommonLog.debug("PluggingHostProxy", "requestCode:" + resultCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);
            JSONObject result = new JSONObject();
            try {
                result.put("resultCode", resultCode);
                result.put("signvalue", signvalue);
                result.put("resultInfo", resultInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApkPluggingManager pluggingManager = ApkPluggingManager.getInstance();
            pluggingManager.doPluginCommandFormHostToCurPlugin(12, result);
        }
    };

    //启动支付宝支付
    private void startAlipay(final Object paramObj) {
        // With no activity or order string nothing starts and the plugin gets no result.
        if (mActivity == null || paramObj == null) {
            CommonLog.debug(TAG, "startAlipay mActivity=" + mActivity);
            CommonLog.debug(TAG, "startAlipay paramObj=" + paramObj);
            return;
        }

        final String orderInfo = (String) paramObj;

        // PayTask.pay blocks until the payment flow ends, so it runs on its own thread. Command 13
        // is sent from that background thread, not the main thread.
        Thread payThread = new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);

                //调用支付接口
                String result = alipay.pay(orderInfo, true);
                CommonLog.debug(TAG, "alipay_result:" + result);

                ApkPluggingManager pluggingManager = ApkPluggingManager.getInstance();
                pluggingManager.doPluginCommandFormHostToCurPlugin(13, result);
            }
        };
        payThread.start();
    }

    protected void startHeepay(Object obj) {
        // Parses token_id, paytype, angent_id, agent_billid and plugin_activity in that order. Any
        // exception stops parsing, so a missing token_id leaves payType at its default "30" and
        // the other strings empty.
        JSONObject json = (JSONObject) obj;
        String tokenid = "";
        String angentid = "";
        String billid = "";
        Activity activity = null;
        String payType = "30";
        try {
            tokenid = json.getString("token_id");
            payType = json.getString("paytype");
            angentid = json.getString("angent_id");
            billid = json.getString("agent_billid");
            activity = (Activity) json.get("plugin_activity");
        } catch (Exception e) {
        }

        DebugLog.log("jw", "plugin heepay json:" + json + "," + activity);
        // Joins the fields with commas. For example token t1, agent a1, bill b1 and type 30 give
        // "t1,a1,b1,30".
        String payjson = tokenid + "," + angentid + "," + billid + "," + payType;
        DebugLog.log("jw", "heepay params:" + payjson);
        HPlugin.pay(activity, payjson);
    }

    protected void startNowPay(Object obj) {
        JSONObject json = (JSONObject) obj;

        String params = "";
        Activity activity = null;
        try {
            params = json.getString("pay_params");
            activity = (Activity) json.get("plugin_activity");
        } catch (Exception e) {
        }
        // Strips every backslash, turning escaped JSON such as {\"a\":1} into {"a":1}. A missing
        // pay_params leaves params empty, so pay receives "".
        String now_params = params.replace("\\", "");
        DebugLog.log("jw", "host pay obj:" + json);
        DebugLog.log("jw", "host now_params:" + now_params);
        DebugLog.log("jw", "host now_params after:" + now_params);
        // The plugin gets respCode, errorCode and respMsg as a JSON string through command 24.
        WechatPayPlugin.getInstance().init(activity).setCallResultReceiver(new ReceivePayResult() {
            @Override
            public void onIpaynowTransResult(ResponseParams responseParams) {
                JSONObject result = new JSONObject();
                try {
                    result.put("respCode", responseParams.respCode);
                    result.put("errorCode", responseParams.errorCode);
                    result.put("respMsg", responseParams.respMsg);
                } catch (Exception e) {
                }
                DebugLog.log("jw", "now pay result:" + result);
                ApkPluggingManager pluggingManager = ApkPluggingManager.getInstance();
                pluggingManager.doPluginCommandFormHostToCurPlugin(24, result.toString());
            }
        }).pay(now_params);
    }

    private void openFloatBoardWebview() {
        // Starts the bulletin initialiser before login, with the fixed source tag "fuchuang".
        CompetitionBulletinInitializer.getInstance().initBeforeLogin(mActivity, "fuchuang");
    }

    private void openFullScreenWebview(String url) {
        Intent intent = new Intent();
        // mActivity is declared as an Activity, so this test is false only when the field is null.
        if (mActivity instanceof Activity == false) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("screen_orientation", mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // A null or empty url is stored as an empty page_url, so the extra is never null.
        String pageUrl = TextUtils.isEmpty(url) ? "" : url;
        intent.putExtra("page_url", pageUrl);

        intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        mActivity.startActivity(intent);
    }

    /**
     * 获取论坛链接
     */
    private String getBBSUrl() {
        // The link is whatever FeatureChecker returns for this activity.
        return FeatureChecker.getBbsUrl(mActivity);
    }

    /**
     * 获取客服链接
     */
    private String getKefuUrl() {
        return FeatureChecker.getKefuUrl(mActivity);
    }

    /**
     * 执行切换账号
     */
    public void dologinSwitchAccounts() {
        // Asks the CP matrix callback to run code 258 with no data. Without an activity or a
        // registered callback nothing happens.
        CommonLog.debug(TAG, "执行切换账号:" + "mActivity=" + mActivity);
        if (mActivity == null) {
            return;
        }
        CPCallBackMgr.MatrixCallBack cb = CPCallBackMgr.getMatrixCallBack();
        CommonLog.debug(TAG, "执行切换账号:" + "cb=" + cb);
        if (cb != null) {
            cb.execute(mActivity, 258, null);
        }

    }

    /**
     * 获取qid
     */
    private String getUserQid() {
        // These four getters only forward to SdkConfig; the plugin commands 20003, 20017, 20018
        // and 20019 return their values unchanged.
        return SdkConfig.getQid();
    }

    /**
     * 获取qt
     */
    private String getUserQt() {
        return SdkConfig.getQt();
    }

    private String getUserAccount() {
        return SdkConfig.getAccount();
    }

    private String getUserAccessToken() {
        return SdkConfig.getAccessToken();
    }

    /**
     * Login counts only when cookie, access token and qid are all non-empty in LoginInfo. The qid
     * is logged in full; the other two are masked.
     */
    protected boolean isLogined() {
        String cookie = LoginInfo.getCookie();
        String accessToken = LoginInfo.getAccessToken();
        String qid = LoginInfo.getQid();
        Logger.log(TAG, "cookie:", TextUtils.isEmpty(cookie) ? "null" : "***", ",accessToken:", TextUtils.isEmpty(accessToken) ? "null" : "***", ",qid:", TextUtils.isEmpty(qid) ? "null" : qid);
        return !TextUtils.isEmpty(cookie)
                && !TextUtils.isEmpty(accessToken)
                && !TextUtils.isEmpty(qid);
    }

    protected void openWebView(Context c, String url) {
        // Returns without opening anything when there is no context or the url is empty. The page
        // is tagged with page_from "wukong" and opened with no result callback.
        if (c == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent i = new Intent();
        i.putExtra("function_code", 2049);
        i.putExtra("is_in_sdk_call", true);
        i.putExtra("screen_orientation", c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        i.putExtra("page_url", url);
        i.putExtra("page_from", "wukong");

        NetworkUtil.invoke(c, i, null);
    }

    /**
     * Prefers the CP matrix callback with code 257, and falls back to the host's own login screen
     * when none is registered.
     */
    protected void doLoginAccount() {
        if (mActivity == null) {
            CommonLog.debug(TAG, "doLoginAccount context为null");
            return;
        }
        CPCallBackMgr.MatrixCallBack cb = CPCallBackMgr.getMatrixCallBack();
        if (cb != null) {
            cb.execute(mActivity, 257, null);
        } else {
            startLogin(mActivity);
        }
    }

    //------------------------------------------------实名制----------------------------------------------------------------------------
    private void startRealNameTest(String access_token, final String qihooId, final int flag) {
        //启动实名制
        CommonLog.debug(TAG, "开始实名验证======");
        // Queries the user's real-name status first; the decision to show the registration screen
        // is made only after the query's callback arrives.
        doSdkAntiAddictionQuery(access_token, qihooId, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                CommonLog.debug(TAG, "是否实名验证data数据：" + data);
                //判断数据
                AtomicBoolean isNeedRealName = new AtomicBoolean(false);
                CommonLog.debug(TAG, "是否实名验证isNeedRealName start==：" + isNeedRealName.get());
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // A missing error_code reads as 0 through optInt. A missing content or ret
                        // instead throws a JSONException, which leaves isNeedRealName false.
                        int errcode = json.optInt("error_code");
                        if (errcode == 0) {
                            JSONObject content = json.getJSONObject("content");
                            if (content != null) {
                                JSONArray ret = content.getJSONArray("ret");
                                if (ret != null) {
                                    // Only the first entry in ret is read. For example
                                    // {"error_code":0,"content":{"ret":[{"status":0}]}} saves
                                    // status 0 for this qid and marks real-name as needed;
                                    // statuses 1, 2 and any other value leave it not needed.
                                    if (ret != null && ret.length() > 0) {
                                        JSONObject info = ret.getJSONObject(0);
                                        int status = info.optInt("status");
                                        // The status is saved for this qid before the switch, so
                                        // it is stored even for values the switch does not list.
                                        RealNameUtils.saveAuthState(mActivity, status, qihooId);
                                        switch (status) {
                                            case 0:
                                                //无此用户数据
                                                isNeedRealName.set(true);
                                                CommonLog.debug(TAG, "无此用户数据");
                                                break;
                                            case 1:
                                                //未成年
                                                CommonLog.debug(TAG, "未成年");
                                                break;

                                            case 2:
                                                //已成年
                                                CommonLog.debug(TAG, "已成年");
                                                break;
                                        }

                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonLog.debug(TAG, "异常==" + e.toString());
                    }

                }
                CommonLog.debug(TAG, "是否实名验证isNeedRealName：end==" + isNeedRealName.get());
                //判断属性
                if (isNeedRealName.get()) {
                    // Flag 0 shows nothing, although startRealNameTest is only reached with a
                    // non-zero flag from command 20037.
                    if (flag == 0) {
                        CommonLog.debug(TAG, "不认证==");
                        //不认证
                        return;
                    } else if (flag == 1) {
                        // Flag 1 shows the registration only if it was never shown for this qid.
                        // Flags 2 and 3 show it every time, and any other flag shows nothing.
                        CommonLog.debug(TAG, "首次认证==");
                        if (!RealNameUtils.isRealNameShown(mActivity, qihooId)) {
                            doSdkRealNameRegister(qihooId, mActivity, flag);
                        }
                    } else if (flag == 2 || flag == 3) {
                        CommonLog.debug(TAG, "每次登录认证和不可直接跳过");
                        doSdkRealNameRegister(qihooId, mActivity, flag);
                    }
                } else {
                    //无需实名认证
                    CommonLog.debug(TAG, "不需要实名验证== end");
                    FcmQueryHelper.startQuery(mActivity);
                }
            }
        });

    }

    protected void doSdkAntiAddictionQuery(String access_token, String qihooId, final IDispatcherCallback callback) {
        // The query runs as a command through Matrix2.executeCommand, not as a visible screen; its
        // data comes back through the callback.
        Intent intent = getAntiAddictionIntent(access_token, qihooId);
        Matrix2.executeCommand(mActivity, intent, callback);
    }

    private Intent getAntiAddictionIntent(String access_token, String qihooId) {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", access_token);
        bundle.putString("qihoo_user_id", qihooId);
        // Function code 2052 and the user fields go in through a Bundle merged into an explicit
        // ContainerActivity intent marked as coming after login.
        bundle.putInt("function_code", 2052);
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from", "login_after");
        intent.putExtras(bundle);
        return intent;
    }

    private void doSdkRealNameRegister(final String qihooId, final Context context, final int fromState) {
        // Reports step 2 with the flag as a string before the screen opens.
        LoginReporter.report(context, 2, "" + fromState);

        Intent intent = getRealNameRegisterIntent(context, qihooId, fromState);
        // After the screen closes, the shown flag is set for this qid so flag 1 will not show it
        // again. State 0 is reported and the anti-addiction query starts, whatever data came back.
        Matrix2.invokeActivity(mActivity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                //记录实名认证状态
                RealNameUtils.setRealNameShown(mActivity, true, qihooId);
                LoginReporter.reportState(context, 0);
                CommonLog.debug(TAG, "实名认证结果：" + data);
                FcmQueryHelper.startQuery(context);
            }
        });
    }

    private Intent getRealNameRegisterIntent(Context context, String qihooId, int fromState) {
        Bundle bundle = new Bundle();
        int ori = context.getResources().getConfiguration().orientation;
        // Orientation comes from the given context, while the intent is built against mActivity.
        bundle.putBoolean("screen_orientation", ori == Configuration.ORIENTATION_LANDSCAPE);
        bundle.putString("qihoo_user_id", qihooId);
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 260);
        // The real-name flag travels as smrzCode_, with style fixed at 0 and an empty background.
        bundle.putInt("smrzCode_", fromState);
        bundle.putInt("smrzCode_style", 0);

        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from", "login_after");
        intent.putExtras(bundle);
        return intent;
    }

    private void doShare640(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            // optString returns "" for missing keys, so absent fields reach the share call as
            // empty strings rather than null. The share result is only logged.
            String share_url = json.optString("share_url");
            String share_title = json.optString("share_title");
            String share_desc = json.optString("share_desc");
            String share_type = json.optString("share_type");
            String share_icon = json.optString("share_icon");
            String big_image_url = json.optString("big_image_url");
            NetworkChecker.share(mActivity, share_url, share_title, share_desc, share_icon, share_type, big_image_url, new IDispatcherCallback() {

                @Override
                public void onFinished(String data) {
                    Logger.log(TAG, "share res: ", data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void doThirdShare(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            String share_url = json.optString("share_url");
            String share_title = json.optString("share_title");
            String share_desc = json.optString("share_desc");
            String share_id = json.optString("share_id");
            // Passes two null arguments and the fixed value "7" alongside the plugin's url, title,
            // description and share id. The result is only logged.
            NetworkChecker.thirdShare(mActivity, share_url, share_title, share_desc, null, null, "7", share_id, new IDispatcherCallback() {

                @Override
                public void onFinished(String data) {
                    Logger.log(TAG, "share res: ", data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
