/*
 * Loads, selects and runs versioned plugin packages for the host SDK, and routes numbered commands
 * between the host and those plugins. Initialization runs on a background thread. It scans bundled
 * assets and the plugin save directory, fetches the configuration or falls back to a stored one,
 * pins and closes versions from it, and prepares the main plugin (ID 1). It then posts back to the
 * caller's thread, which finishes loading, runs preloads and starts downloads. Commands go either
 * synchronously through doPluggingCommand, which loads the target plugin on demand and falls back
 * to older local versions, or asynchronously through a main-looper Handler that later calls the
 * same method. Everything lives in the singleton's plugin lists and configuration field, which
 * uninitPlugging resets so initialization can run again.
 */
package com.qihoo.sdkplugging.host;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.menu.MenuClickManager;
import com.qihoo.gamecenter.sdk.common.CallbackIdStore;
import com.qihoo.gamecenter.sdk.common.DeviceInfo;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginState;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.stat.EventKeys;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.sdkplugging.core.PluginNetLoader;
import com.qihoo.sdkplugging.core.PluginSignVerifier;
import com.qihoo.sdkplugging.core.PluginStorage;
import com.qihoo.sdkplugging.biz.pluginconf.PluginConfig;
import com.qihoo.sdkplugging.host.activity.ApkPluggingActivityProxy;
import com.qihoo.sdkplugging.host.activity.HostProxyActivity;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingBaseItem;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;
import com.qihoo.sdkplugging.host.service.ApkPluggingServiceProxy;
import com.qihoo.sdkplugging.host.service.CommonHostProxyService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 插件管理、对宿主的接口、主要维护的对象（变量）说明如下：<br>
 * mPluginInfo.mAssetPluginList: 内置插件列表 <br>
 * mPluginInfo.mAllLocalPluginList: 已下载插件列表 <br>
 * mPluginNetConf: 服务器插件云控列表 <br>
 * mPluginInfo.mWorkPluginList: 工作插件列表 <br>
 * 先更新内置插件列表到'已下载插件列表'；然后下载云控列表，用云控列表更新'已下载插件列表'；<br>
 * 然后处理'已下载插件列表'，写入'工作插件列表'备用
 */
@SuppressLint({"HandlerLeak", "UseValueOf"})
public class ApkPluggingManager
    implements
        MenuClickManager.Listener,
        PluggingCommandCallback
{

    private static final String TAG = "ApkPluggingManager";
    
    
    /**
     * hostproxyactivity 的参数，用于跳转到插件内的webview
     */
    public static final String URL_PARAM = "plugin_extra_url";

    
    // Static log of initialization problems, built by setInitErrorInfo and shown by
    // getPluginInfomation; initApkPluggingManager and uninitPlugging both reset it to null through
    // clearInitErrorInfo.
    public static String mPluginInitErrInfo = null;
    // Static log of how the configuration pinned plugin versions, built by
    // setNetLoadPluginVersionInfo; no method in this class resets it, so it keeps growing across
    // initializations.
    public static String mNetLoadVersionInfo = null;
    
    /**
     * 插件管理列表对象
     */
    public PluggingInfo mPluginInfo = new PluggingInfo();

    // Activity used for assets, the save path, signature checks, plugin item initialization and
    // launching proxies. It is set by initApkPluggingManager or resetActivity and cleared by
    // uninitPlugging. initPluginItem refuses to load anything while it is null.
    private Activity mContext = null;
    // Host callback that receives the pass-through and unhandled ID-31 commands in
    // doPluggingCommandInHostSdk; while it is null those commands return null.
    private PluggingCommandCallback mHostPcb = null;
    // Record of the last command forwarded to the host by the final branch of
    // doPluggingCommandInHostSdk. doPluginCommandFormHostToCurPlugin reads its srcPluginId to
    // address a reply, so each forwarded command replaces the target of the next reply.
    private HostSdkDoCommand mHostSdkCurCommand = new HostSdkDoCommand();
    
    // These three fields hold a statistics event assembled across commands 20010, 20011 and 20012.
    // The third command reports the event and clears all three, and any exception while handling
    // them also clears them.
    private Context mQHStat_context = null;
    private String mQHStat_event_id = null;
    private HashMap mQHStat_map = null;
    
    /**
     * 初始化列表 回调
     */
    public interface LoadPluggingCallBack
    {
        /**
         * 插件等初始化完毕，如果mPluginInitErrCode 不为0，是设置了初始化错误码
         */
        void onLoadFinish();
        
        
        /**
         * 用于支持网络请求返回后的信息
         */
        void onLoadInitData(String initInfo);
    }
    

    // Caller's completion callback. It also acts as an in-progress flag: initApkPluggingManager
    // refuses to start while it is non-null, and uninitPlugging clears it.
    private LoadPluggingCallBack mInitEndCb=null;
    
    /**
     * 用于处理插件内发送消息到宿主的消息
     */
    private Handler mHostHandler = new Handler(Looper.getMainLooper())
    {
        // Messages from sendCommandToHostHandler carry the command in what, the destination ID in
        // arg1 and the source ID in arg2. Only messages with both IDs in 1..31 are dispatched;
        // others are dropped silently. Because this Handler is bound to the main looper,
        // doPluggingCommand runs on the main thread here, where initPluginItemInMainThread is
        // allowed to finish loading a plugin.
        @Override
        public void handleMessage(Message msg)
        {
            if (msg == null)
            {
                return;
            }
            // 调用插件内的指令
            if ((msg.arg1 >= 1 && msg.arg1 <= 31)
                    && (msg.arg2 >= 1 && msg.arg2 <= 31))
            {
                doPluggingCommand(msg.arg1, msg.arg2, msg.what, msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    // Pairs a preload plugin ID with the item loaded for it on the background thread. A null
    // pluginItem means that load failed, and the main-thread step skips the entry.
    public class PreLoadPlugin
    {
        public Integer pluginId = 0;
        public ApkPluggingItem pluginItem = null;
    }
    // Filled by preLoad_initPluginItemWhileSuccess during background init and consumed by
    // preLoad_loadLowerVersionPluginWhileSuccess from onLoadFinish; it is set to null only when it
    // turns out empty there.
    private ArrayList mPreLoadPluginList = null;
    
    //初始化插件线程结束回调
    private LoadPluggingCallBack mInitApkThreadEnd=new LoadPluggingCallBack()
    {

        // Called from initApkPluggingManager_Step on the init thread, not the caller's thread. It
        // relays the configuration JSON to the caller's callback as soon as a configuration is
        // available, before any plugin is loaded.
        @Override
        public void onLoadInitData(String initInfo)
        {
            if(mInitEndCb!=null)
            {
                mInitEndCb.onLoadInitData(initInfo);
            }
        }


        // Posted through the Handler created by initApkPluggingManager, so it runs on the thread
        // that called that method. The main-thread loading below succeeds only if that thread is
        // the main thread.
        @Override
        public void onLoadFinish()
        {
            // The code is still -1 only if the background step recorded no error; for example, a
            // closed main plugin sets it to 1. In that case the main plugin gets its main-thread
            // initialization, and on failure lower local versions are tried. If no usable work
            // entry for ID 1 remains afterwards, the code becomes 3.
            if (mPluginInfo.mPluginInitErrCode == -1)
            {
                // 加载主插件
                if(initPluginItemInMainThread(1)==false)
                {
                    loadLowerVersionPluginWhileSuccess(1, true);
                }
                {
                    ApkPluggingNameItem nameItem=findNamePluginItemInWorkList(1);
                    if(nameItem==null)
                    {
                        mPluginInfo.mPluginInitErrCode = 3;
                    }
                }
            }
            // A usable ID-1 work entry sets the code to 0 and lets preloads finish on this thread.
            // Otherwise the work list is emptied and the menu click listener detached, so no
            // plugin can be found afterwards.
            ApkPluggingNameItem basePlugin_item=findNamePluginItemInWorkList(1);
            if (basePlugin_item != null)
            {
                mPluginInfo.mPluginInitErrCode=0;
                //在主线程初始化预加载插件
                preLoad_loadLowerVersionPluginWhileSuccess();
            }else
            {
                mPluginInfo.mWorkPluginList.clear();
                MenuClickManager.getInstance().mMenuClickState = null;
            }
            //启动下载新插件的线程
            downloadPluginApk();
            
            // The download thread started just above runs regardless of the outcome. Files it
            // saves are only picked up by the save-directory scan of a later initialization.
            CommonLog.d(TAG, "doCheck.isDoPayWithPlugin():", isDoPayWithPlugin());
            // The caller hears last, after the error code and work list are final, so
            // isPluginCanWork reflects the outcome when onLoadFinish is called.
            if(mInitEndCb!=null)
            {
                mInitEndCb.onLoadFinish();
            }
        }
    };
    
    // Float window position stored by setFloatWindowPosition; plugins read it back as the answer
    // to host command 20078.
    private int mFloatWndPosition = 0;

    // Asks plugin 1 synchronously with command 50009, passing the file name from the configuration
    // (null without one). A null answer, which includes the case where plugins are not working,
    // yields false.
    public static boolean runInHaiMaYun()
    {
        String hamaYunFilePrefix=getInstance().getHaiMaYunFileName();
        Boolean bHaiMaYun=(Boolean) getInstance().doPluggingCommand(
                1,
                31,
                50009,
                hamaYunFilePrefix);
        if(bHaiMaYun==null)
        {
            //未知，默认为不是海马云
            CommonLog.d("haimayun", "取得海马云运行环境错误，运行在非海马云环境");
            return false;
        }
        CommonLog.d("haimayun", "海马云运行环境="+bHaiMaYun.booleanValue());
        return bHaiMaYun.booleanValue();
    }
    

    /**
     * 此类隶属于存储单例。 常用写法就这样，无需改动
     */
    private static class ApkPluggingManagerObj
    {
        /**
         * Holder-class idiom: the JVM creates the instance on the first call to getInstance, and
         * class initialization guarantees a single instance without explicit locking.
         */
        static final ApkPluggingManager INSTANCE = new ApkPluggingManager();
    }

    // Returns the version of the main plugin prepared during the background init step. It returns
    // 0 before a configuration is loaded, after uninitPlugging, or when the main plugin failed
    // there. A later fallback to a lower version in onLoadFinish does not update the value.
    public int getMainPluginV()
    {
        if(mPluginInfo==null || mPluginNetConf==null)
        {
            return 0;
        }
        CommonLog.d(TAG, "mMainPluginV:",mMainPluginV);
        return mMainPluginV;
        
    }
    private int mMainPluginV=0;
    
    /**
     * @param pluginId: 插件ID
     * @return 此ID插件是不是存在
     */
    public boolean getPluginIsExist(int pluginId)
    {
        // Requires storage and a working manager. After that, any work entry for the ID that is
        // not closed (status 3) counts, even if its package has not been loaded yet.
        if (!PluginStorage.isEnabled() || !isPluginCanWork())
        {
            return false;
        }
        ApkPluggingNameItem nameItem = findNamePluginItemInWorkList(pluginId);
        if (nameItem != null)
        {
            return true;
        }
        return false;
    }

    // Sends command 50031 to plugin 1 synchronously and discards the result; doPluggingCommand
    // loads plugin 1 first if needed.
    public static void initTrustAllCer()
    {
        getInstance().doPluggingCommand(
                1,
                31,
                50031, null);
    }
    
    /**
     * @param activity: 需要设置的Activity
     */
    public static void openFloatWindow(Activity activity)
    {
        // The command is only queued on the main-looper Handler, so plugin 1 receives the Activity
        // later, on the main thread, and this method cannot report failure.
        if (activity == null)
        {
            return;
        }
        getInstance().sendCommandToHostHandler(
                1,
                31,
                50033, activity);
    }

    public static void setFloatWindowPosition(int position)
    {
        getInstance().mFloatWndPosition = position;
    }

    public static boolean apkPluginIsWork()
    {
        return getInstance().isPluginCanWork();
    }
    // Queues host command 20062. That command is in the pass-through list, so it reaches the host
    // callback even when plugins are not working.
    public void setCookie(String value)
    {
        setCookieCommand(value);
    }
    
    //#######################################################

    /**
     * 清除所有
     */
    public void clearAll()
    {
        // Queues host command 20064 through the same pass-through path as the other account
        // commands.
        clearAllUserCookie();
    }
    //状态变化通知到插件
    /**
     * @param value: 登录状态
     */
    public void notifyAllWorkPluginLoginStatusChange(boolean value)
    {
        // Only work entries with a loaded, non-closed package receive command 15. It is sent
        // asynchronously with source ID 31, so each plugin gets it later on the main thread.
        if (mPluginInfo.mWorkPluginList == null || mPluginInfo.mWorkPluginList.size() <= 0)
        {
            return;
        }
        CommonLog.d(TAG, value + "");
        CommonLog.d("logout_from_apk", value + "");
        for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i++)
        {
            ApkPluggingNameItem nameItem = mPluginInfo.mWorkPluginList.get(i);
            if (nameItem == null || nameItem.mPluginItem == null)
            {
                continue;
            }
            if (!nameItem.mPluginItem.isLoadOk())
            {
                continue;
            }
            if (nameItem.mErrPluginStatus == 3)
            {
                continue;
            }
            sendCommandToHostHandler(new Integer(nameItem.mPluginId), 31, 15,
                    value);
        }
    }

    // Calls uninit on every work entry's loaded item, then resets the whole state: fresh lists, no
    // configuration, no context or callbacks, no cached class loaders and no menu listener.
    // Clearing mInitEndCb is what lets initApkPluggingManager run again. Commands already queued
    // on the Handler still run afterwards, against the reset state.
    public void uninitPlugging() 
    {
        if (mPluginInfo != null && mPluginInfo.mWorkPluginList != null)
        {
            for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i++)
            {
                ApkPluggingNameItem nameItem = mPluginInfo.mWorkPluginList.get(i);
                if (nameItem == null)
                {
                    continue;
                }
                if (nameItem.mPluginItem == null)
                {
                    continue;
                }
                nameItem.mPluginItem.uninit();
            }
        }
        mPluginInfo = new PluggingInfo();
        mPluginNetConf = null;
        mInitEndCb=null;
        mContext=null;
        mHostPcb=null;
        ApkPluggingBaseItem.clearAllDexLoader();
        MenuClickManager.getInstance().mMenuClickState = null;
        clearInitErrorInfo();
    }

    //####支持
    public static int getLoginLogTimeout()
    {
        // Returns 5000, the same default as getPayLogTimeout, until a configuration is loaded;
        // after that it returns the configured value as is.
        if(getInstance().mPluginNetConf==null)
        {
            return 5000;
        }
        return getInstance().mPluginNetConf.loginTimeout;
    }
    public static int getPayLogTimeout()
    {
        if(getInstance().mPluginNetConf==null)
        {
            return 5000;
        }
        return getInstance().mPluginNetConf.payTimeout;
    }

    // Searches the list of all local packages, not the work list, so it also returns true for a
    // main plugin that the configuration closed or that failed to load.
    public static boolean hasLocalMainPlugin()
    {
        if (getInstance().mPluginInfo == null || getInstance().mPluginInfo.mAllLocalPluginList == null)
        {
            return false;
        }
        for (int i = 0; i < getInstance().mPluginInfo.mAllLocalPluginList.size(); i++)
        {
            ApkPluggingNameItem nameItem = getInstance().mPluginInfo.mAllLocalPluginList.get(i);
            if (nameItem != null && nameItem.mPluginId == 1)
            {
                return true;
            }
        }
        return false;
    }

    
    //####配置信息相关
    private PluginConfig mPluginNetConf = null;

    /**
     * 清空初始化错误信息
     */
    public static void clearInitErrorInfo()
    {
        mPluginInitErrInfo=null;
    }

    // Appends one framed line per call and ignores null or empty input. For example, calls with A
    // and then B leave "** A **\r\n** B **\r\n".
    public static void setInitErrorInfo(String str)
    {
        if (TextUtils.isEmpty(str))
        {
            return;
        }
        if(TextUtils.isEmpty(mPluginInitErrInfo))
        {
            mPluginInitErrInfo="";
        }
        mPluginInitErrInfo +="** ";
        mPluginInitErrInfo += str;
        mPluginInitErrInfo +=" **\r\n";
    }
    
    public static String getInitErrorInfo()
    {
        return mPluginInitErrInfo;
    }
    
    // Reads the configuration directly and does not require plugins to be working; with no
    // configuration, no login is forced.
    public boolean isGuestPayForceLogin()
    {
        PluginConfig localPluginConf = getInstance().mPluginNetConf;
        if (localPluginConf != null && localPluginConf.forceLogin) {
            CommonLog.d("start_pay_test", "需要登录！！！");
            return true;
        }
        CommonLog.d(TAG, "云控无登录支付前不需要登录");
        return false;
    }

    /**
     * @param str: 插件版本信息
     */
    public static void setNetLoadPluginVersionInfo(String str)
    {
        // Uses the same framing as setInitErrorInfo. setLoadPluginVersionFromNet calls it once for
        // each outcome it records.
        if(TextUtils.isEmpty(str))
        {
            return;
        }
        if(TextUtils.isEmpty(mNetLoadVersionInfo))
        {
            mNetLoadVersionInfo="";
        }
        mNetLoadVersionInfo +="** ";
        mNetLoadVersionInfo += str;
        mNetLoadVersionInfo +=" **\r\n";
    }
    /**
     * 插件版本
     */
    public static String getNetLoadPluginVersionInfo()
    {
        return mNetLoadVersionInfo;
    }
    
    // Uses the upgrade flag of the first configured item with ID 1, and returns false when there
    // is no such item or no configuration.
    public static boolean isMainPluginUpgradeFromServer()
    {
        PluginConfig cfg=getInstance().mPluginNetConf;
        if(cfg==null || cfg.pluginItems==null)
        {
            return false;
        }
        for (int i = 0; i < getInstance().mPluginNetConf.pluginItems.size(); i++)
        {
            PluginConfig.ConfigItem nameItem = (PluginConfig.ConfigItem) getInstance().mPluginNetConf.pluginItems.get(i);
            if (nameItem==null)
            {
                continue;
            }
            if(nameItem.pluginId==1)
            {
                return nameItem.upgrade;
            }
        }
        return false;
    }
    
    // Returns a new empty list when no configuration is loaded, so this path never returns null.
    public ArrayList getHookWhiteList()
    {
        if (mPluginNetConf == null)
        {
            return new ArrayList();
        }
        return mPluginNetConf.getWhiteList();
    }
    
    public String getInitJsonString() 
    {
        if (mPluginNetConf == null)
        {
            return null;
        }
        return mPluginNetConf.confJson;
    }
    public String getHaiMaYunFileName()
    {
        if (mPluginNetConf == null)
        {
            return null;
        }
        return mPluginNetConf.haiMaYunFileName;
    }
    
    // Both conditions must hold: the manager is working, and the configuration's loginWithPlugin
    // flag is exactly 1. Any other value, or a missing configuration, disables plugin login.
    public boolean isDoLoginWithPlugin()
    {
        if (!apkPluginIsWork())
        {
            CommonLog.d(TAG, " plugin is not working ,so do not use pluging login.");
            return false;
        }
        PluginConfig pluginNetConf = getInstance().mPluginNetConf;
        if (pluginNetConf == null || pluginNetConf.loginWithPlugin != 1 )
        {
            CommonLog.d(TAG, "云控不使用插件进行登录");
            return false;
        }
        return true;
    }
    // Unlike the login and pay checks, this one does not require plugins to be working; only a
    // realNameWithPlugin value of exactly 1 counts.
    public boolean isDoRealNameWithPlugin()
    {
        PluginConfig pluginNetConf = getInstance().mPluginNetConf;
        if (pluginNetConf == null || pluginNetConf.realNameWithPlugin != 1 )
        {
            CommonLog.d(TAG, "云控不使用插件实名制！！");
            return false;
        }
        CommonLog.d("start_pay_test", "需要使用插件实名制");
        return true;
    }
    // Applies the same two conditions as isDoLoginWithPlugin, using the payWithPlugin flag.
    public boolean isDoPayWithPlugin()
    {
        if (!apkPluginIsWork())
        {
            CommonLog.d(TAG, " plugin is not working ,so do not use pluging pay.");
            return false;
        }
        PluginConfig pluginNetConf = getInstance().mPluginNetConf;
        if (pluginNetConf == null || pluginNetConf.payWithPlugin != 1 )
        {
            CommonLog.d(TAG, "云控不使用插件进行支付");
            return false;
        }
        return true;
    }
    
    // Both code getters return 0 when no configuration is loaded, so callers cannot tell a missing
    // configuration from a configured 0.
    public int getPaySMZcode()
    {
        if (mPluginNetConf == null)
        {
            return 0;
        }
        return mPluginNetConf.paySmzCode;
    }

    public int getSMZcode()
    {
        if (mPluginNetConf == null)
        {
            return 0;
        }
        return mPluginNetConf.authSwitch;
    }

    // Returns true only when the intent carries guest_pay_with_login set to true; a null intent or
    // a missing extra gives false.
    private static boolean isGuestPayLogin(Intent intent) {
        CommonLog.d("start_pay_test", "isGuestPayLogin start");
        if (intent != null ) {
            boolean result = intent.getBooleanExtra("guest_pay_with_login", false);
            CommonLog.d("start_pay_test", "isGuestPayLogin isGuestLogin：" + result);
            if (result) {
                return true;
            }
        }
        CommonLog.d("start_pay_test", "isGuestPayLogin 不是不是");
        return false;
    }

    // Does nothing for the guest pay login case or when no configuration is loaded. Otherwise the
    // authSwitch value is queued as host command 20037. That command is in the pass-through list,
    // so it reaches the host callback even if plugins are not working.
    public static void openShiMingZhiUi(Intent intent)
    {
        CommonLog.d("start_pay_test", "登录后是否需要调起实名制 start");
        if(isGuestPayLogin(intent)){
            CommonLog.d("start_pay_test", "不需要调用，是单机且强制登录模式下的登录，不需要调用登录后实名制");
            return;
        }
        PluginConfig pluginNetConf = getInstance().mPluginNetConf;
        if (pluginNetConf == null )
        {
            CommonLog.d(TAG, "不判断是不是关闭的，因为后续不管是否关闭都要进行防沉迷接口请求");
            return;
        }
        Integer smz = pluginNetConf.authSwitch;
        CommonLog.d(TAG, "读取认证开关的数值：" + smz);

        getInstance().sendCommandToHostHandler(
                31,
                31,
                20037, smz);
    }
    
    // Runs on the background init thread, and only after the main plugin was prepared. It collects
    // every work entry marked for preload that is neither closed nor the main plugin. It then
    // loads each one with initInMainThread false, so only the package stage runs, although falling
    // back to lower versions can already happen here. The main-thread half follows in
    // preLoad_loadLowerVersionPluginWhileSuccess.
    private void preLoad_initPluginItemWhileSuccess()
    {
        mPreLoadPluginList = new ArrayList();
        if (mPluginInfo != null)
        {
            if (mPluginInfo.mWorkPluginList != null && mPluginInfo.mWorkPluginList.size() > 0)
            {
                for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i++)
                {
                    ApkPluggingNameItem nameItem = mPluginInfo.mWorkPluginList.get(i);
                    if (nameItem == null || nameItem.mErrPluginStatus == 3 
                            || nameItem.mPluginId == 1)
                    {
                        continue;
                    }
                    if(!nameItem.isPreLoad)
                    {
                        continue;
                    }
                    PreLoadPlugin preg = new PreLoadPlugin();
                    preg.pluginId = nameItem.mPluginId;
                    mPreLoadPluginList.add(preg);
                }
            }
        }
        if(mPreLoadPluginList.size()>0)
        {
            for (int i = 0; i < mPreLoadPluginList.size(); i++)
            {
                PreLoadPlugin preg = (PreLoadPlugin) mPreLoadPluginList.get(i);
                preg.pluginItem = initPluginItemWhileSuccess(preg.pluginId, false);
                CommonLog.i("preload", "线程中执行预加载插件："+preg.pluginId + ""+preg.pluginItem);
            }
        }
        
    }
    
    // Runs from onLoadFinish. For each preload that got an item in the background, it completes
    // the main-thread initialization and, on failure, walks down to lower versions. It then
    // reports an event with the ID and the version of the background-loaded item, which can differ
    // from the version finally used after a fallback.
    private void preLoad_loadLowerVersionPluginWhileSuccess() 
    {
       if(mPreLoadPluginList==null || mPreLoadPluginList .size()<=0)
       {
           mPreLoadPluginList=null;
           return;
       }
        for (int i = 0; i < mPreLoadPluginList.size(); i++)
        {
            PreLoadPlugin preg = (PreLoadPlugin) mPreLoadPluginList.get(i);
            if (preg == null )
            {
                continue;
            }
            if(preg.pluginItem == null)
            {
                continue;
            }
            boolean bRet=initPluginItemInMainThread(preg.pluginId);
            //尝试加载下级插件
            if(bRet==false)
            {
                ApkPluggingItem pItem=loadLowerVersionPluginWhileSuccess(preg.pluginId, true);
                if(pItem!=null)
                {
                    bRet=true;
                }
            }
            HashMap<String, String> stringIntegerMap = new HashMap<String, String>();
            stringIntegerMap.put("plugin_id", "" + preg.pluginId);
            stringIntegerMap.put("plugin_version", "" + preg.pluginItem.getPluggingVersion());
            if(bRet)
            {
                getInstance().eventToHostQHStat(mContext, "", stringIntegerMap);
            }else
            {
                getInstance().eventToHostQHStat(mContext, "", stringIntegerMap);
            }
            CommonLog.i("preload", "== 主线程中执行预加载插件："+preg.pluginId +""+bRet);
        }
    }
    // Handles configuration signCheck 2, which means verification after loading; signCheck 1 is
    // verified before loading in initPluginItem, and 0 is not verified. Verification runs on a new
    // thread, so the plugin stays usable until a failing result closes it.
    private void checkSignWhenLoadEnd(final ApkPluggingItem pluginItem)
    {
        if (pluginItem == null)
        {
            return;
        }
        final ApkPluggingNameItem nameItem=findNamePluginItemInWorkList(pluginItem.getPluggingId());
        if(nameItem==null)
        {
            CommonLog.i(TAG, "pluginid=" + pluginItem.getPluggingId()
                    + ", pluginversion=" + pluginItem.getPluggingVersion() + ", " + "没能找到此插件进行签名验证");
            return ;
        }
        if(nameItem.signCheck != 2)
        {
            CommonLog.i(TAG, "pluginid=" + nameItem.mPluginId
                    + ", pluginversion=" + nameItem.mPluginVersion + ", " + "此插件不需要加载后验证");
            return ;
        }
        CommonLog.i(TAG, "pluginid=" + nameItem.mPluginId
                + ", pluginversion=" + nameItem.mPluginVersion + ", "
                + "开始验证：加载后验证插件签名");
        Thread thread =new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                int signResult=PluginSignVerifier .verify(mContext, nameItem.mApkPath);
                setCheckSignResult(nameItem,nameItem.signCheck,signResult);
                printfSingCheckResult(nameItem,signResult,"");
                // A signature that does not match closes and unloads the plug-in, as the check
                // before loading refuses it.
                if (1 != signResult && 3 != signResult)
                {
                    nameItem.mErrPluginStatus = 3;
                    pluginItem.uninit();
                }
            }
        });
        thread.start();
    }

    // Log levels follow the result: 1 means success, 3 means the system does not support the check
    // but the plugin may continue, and any other value means failure. Nothing is logged when
    // extStr is empty.
    private void printfSingCheckResult(ApkPluggingNameItem nameItem, int signResult,String extStr)
    {
        if (nameItem == null || TextUtils.isEmpty(extStr))
        {
            return;
        }
        if (1 == signResult)
        {
            CommonLog.i(TAG, "pluginid=" + nameItem.mPluginId + ""
                    + ", pluginversion=" + nameItem.mPluginVersion + ""
                    + ", " + extStr + "插件签名验证成功");
        }else
        {
            if(3==signResult)
            {
                CommonLog.e(TAG, "pluginid=" + nameItem.mPluginId + ""
                        + ", pluginversion=" + nameItem.mPluginVersion + ""
                        + ", " + extStr + "插件签名验证失败-系统不支持-可继续使用");
            }else
            {
                CommonLog.e(TAG, "pluginid=" + nameItem.mPluginId + ""
                        + ", pluginversion=" + nameItem.mPluginVersion + ""
                        + ", " + extStr + "");
            }
        }
    }

    // Builds a statistics map of plugin ID, version and signCheck mode, and sends it through
    // eventToHostQHStat. initPluginItem calls it with result 1 when no check is configured.
    private void QHStatCheckSignReport(ApkPluggingNameItem nameItem,int signResult)
    {
        if (nameItem== null )
        {
            return;
        }

        HashMap stringIntegerMap = new HashMap();
        stringIntegerMap.put("pluginid", String.valueOf(nameItem.mPluginId));
        stringIntegerMap.put("pluginversion", String.valueOf(nameItem.mPluginVersion));
        stringIntegerMap.put("signcheck", String.valueOf(nameItem.signCheck));
        if (nameItem.signCheck == 0)
        {
            getInstance().eventToHostQHStat(mContext, "", stringIntegerMap);
        } else 
        {
            int result = signResult;
            if (1 == result)
            {
                getInstance().eventToHostQHStat(mContext, "", stringIntegerMap);
            }  else if(3 == result)
            {
                getInstance().eventToHostQHStat(mContext, "", stringIntegerMap);
            } else 
            {
                getInstance().eventToHostQHStat(mContext, "", stringIntegerMap);
            }

        }
    }

    // Each command carries one object, so the event is split into three messages queued on the
    // same Handler. They are delivered in send order, so the host dispatcher stores the context,
    // then the event ID, and reports on the third message.
    public void eventToHostQHStat(Context context, String event_id, HashMap stringIntegerMap)
    {
        sendCommandToHostHandler(31,
                31, 20010,
                context);
        sendCommandToHostHandler(31,
                31, 20011,
                event_id);
        sendCommandToHostHandler(31,
                31, 20012,
                stringIntegerMap);
    }

    // Reports first, then stores the result on the all-local entry with the same ID and version,
    // where getPluginInfomation displays it.
    private void setCheckSignResult(ApkPluggingNameItem nameItem, int signType,int result)
    {
        QHStatCheckSignReport(nameItem,result);
        if (nameItem == null)
        {
            return;
        }
        if (mPluginInfo == null)
        {
            return;
        }
        if (mPluginInfo.mAllLocalPluginList == null || mPluginInfo.mAllLocalPluginList.size() <= 0 )
        {
            return;
        }
        for (int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); i++)
        {
            ApkPluggingNameItem nameItemInAllLocalPluginList = mPluginInfo.mAllLocalPluginList.get(i);
            if (nameItemInAllLocalPluginList == null)
            {
                continue;
            }
            if (nameItemInAllLocalPluginList.mPluginId != nameItem.mPluginId)
            {
                continue;
            }
            if (nameItemInAllLocalPluginList.mPluginVersion != nameItem.mPluginVersion)
            {
                continue;
            }
            nameItemInAllLocalPluginList.signResult = result;
            break;
        }
    }
    // Returns the loaded item for the ID, matching on the item's own ID and skipping closed
    // entries and entries without a loaded item. findNamePluginItemInWorkList, by contrast,
    // returns the entry whether or not it is loaded.
    private ApkPluggingItem findWorkPluginItemInWorkList(int pluginId)
    {
        if(mPluginInfo.mWorkPluginList==null || mPluginInfo.mWorkPluginList.size()<=0)
        {
            return null;
        }
        for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i++)
        {
            ApkPluggingNameItem nameItem = mPluginInfo.mWorkPluginList.get(i);
            if (nameItem == null )
            {
                continue;
            }
            if(nameItem.mPluginItem==null)
            {
                continue;
            }
            if(nameItem.mErrPluginStatus == 3)
            {
                continue;
            }
            if(nameItem.mPluginItem.getPluggingId()!=pluginId)
            {
                continue;
            }
            return nameItem.mPluginItem;
        }
        return null;
    }
    // Returns the first non-closed work entry with the ID. findPluginInApkSavePath adds at most
    // one entry per ID, so this is the only one.
    private ApkPluggingNameItem findNamePluginItemInWorkList(int pluginId)
    {
        if(mPluginInfo.mWorkPluginList==null || mPluginInfo.mWorkPluginList.size()<=0)
        {
            return null;
        }
        for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i++)
        {
            ApkPluggingNameItem nameItem = mPluginInfo.mWorkPluginList.get(i);
            if (nameItem == null )
            {
                continue;
            }
            if(nameItem.mPluginId !=pluginId)
            {
                continue;
            }
            if(nameItem.mErrPluginStatus == 3)
            {
                continue;
            }
            return nameItem;
        }
        return null;
    }
    /**
     * 当前版本加载失败时，循环尝试加载更低版本的插件，直到加载成功或没有更低版本为止。
     */
    private ApkPluggingItem loadLowerVersionPluginWhileSuccess(final int pluginId, boolean initInMainThread)
    {
        CommonLog.i(TAG, ""+pluginId);
        // IDs outside 1..31 are rejected, the same range that handleMessage accepts.
        if (pluginId < 1 || pluginId > 31)
        {
            return null;
        }
        ApkPluggingNameItem nameItem=findNamePluginItemInWorkList(pluginId);
        if (nameItem == null)
        {
            CommonLog.i(TAG, ""+pluginId);
            setInitErrorInfo("无可运行插件(ID:" + pluginId + ")");
            return null;
        }
        // Each pass drops the ID's cached class loader and marks the version just tried as failed
        // (status 1) in the all-local list. It then picks the highest remaining version of the ID
        // that is neither failed nor closed. Example: local versions 5, 4 and 3 with 5 failing;
        // the first pass marks 5 and tries 4, and if 4 also fails, the next pass marks 4 and tries
        // 3. Each pass marks one more version, so the loop ends.
        while(true)
        {
            //移除主线程的实例对象
            ApkPluggingBaseItem.clearDexLoader(pluginId);
            final ApkPluggingNameItem lowerVersionItem = new ApkPluggingNameItem();
            boolean bHave=false;
            for (int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); i++)
            {
                ApkPluggingNameItem pluginItem = mPluginInfo.mAllLocalPluginList.get(i);
                if (pluginItem == null)
                {
                    continue;
                }
                if(pluginItem.mPluginId!=nameItem.mPluginId)
                {
                    continue;
                }
                if(pluginItem.mErrPluginStatus == 3)
                {
                    continue;
                }
                if(pluginItem.mErrPluginStatus == 1)
                {
                    continue;
                }
                if(pluginItem.mPluginVersion==nameItem.mPluginVersion)
                {
                    //设置已经失败
                    pluginItem.mErrPluginStatus=1;
                    continue;
                }
                if(bHave==false)
                {
                    bHave=true;
                    lowerVersionItem.mPluginId = pluginItem.mPluginId;
                    lowerVersionItem.mPluginVersion = pluginItem.mPluginVersion;
                    lowerVersionItem.mApkPath = pluginItem.mApkPath;
                }
                if(pluginItem.mPluginVersion>lowerVersionItem.mPluginVersion)
                {
                    lowerVersionItem.mPluginId = pluginItem.mPluginId;
                    lowerVersionItem.mPluginVersion = pluginItem.mPluginVersion;
                    lowerVersionItem.mApkPath = pluginItem.mApkPath;
                }
            }
            // With no candidate left, the ID's work entry is removed, so later lookups find
            // nothing and onLoadFinish turns a missing main plugin into error 3.
            if (bHave == false)
            {
                //迭代没有此插件的其他版本，则确定此插件不工作了如下加载过程失败
                CommonLog.i(TAG, "加载最高版本插件失败，再没有比这个版本插件更低的插件了（或者云控关闭了插件）："
                        + nameItem.mPluginVersion);
                int icount = 0;
                if (mPluginInfo.mWorkPluginList != null )
                {
                    for (icount = 0; icount < mPluginInfo.mWorkPluginList.size(); icount++)
                    {
                        ApkPluggingNameItem nameItem_2 = mPluginInfo.mWorkPluginList.get(icount);
                        if (nameItem_2 == null)
                        {
                            continue;
                        }
                        if (nameItem_2.mPluginId != pluginId)
                        {
                            continue;
                        }
                        mPluginInfo.mWorkPluginList.remove(icount);
                        return null;
                    }
                }
                return null;
            }
            //初始化插件版本
            nameItem.mPluginVersion = lowerVersionItem.mPluginVersion;
            nameItem.mApkPath = lowerVersionItem.mApkPath;
            nameItem.mPluginItem = null;
            CommonLog.i(TAG, "加载最高版本插件失败，发现低版本插件："
                    + nameItem.mPluginVersion + ", " + nameItem.mApkPath);
            ApkPluggingItem pluginItem=initPluginItem(pluginId,initInMainThread);
            CommonLog.i(TAG, ""+pluginId + ", " + nameItem.mPluginVersion + ""+(pluginItem!=null?"":""));
            if(pluginItem!=null)
            {
                return pluginItem;
            }
        }
    }
    
    // Entry point used by most callers. It returns the cached or freshly loaded item for the ID,
    // and walks down the local versions only when that fails.
    private ApkPluggingItem initPluginItemWhileSuccess(final int pluginId, boolean initInMainThread)
    {
        ApkPluggingItem pluginItem=initPluginItem(pluginId,initInMainThread);
        if(pluginItem!=null)
        {
            return pluginItem;
        }
        //加载下级插件、
        pluginItem =loadLowerVersionPluginWhileSuccess(pluginId,initInMainThread);
        return pluginItem;
    }
    // Second stage of loading, which must run on the main looper. Called from any other thread, it
    // returns false without changing anything, and callers treat that like a failed load.
    private boolean initPluginItemInMainThread(int pluginId)
    {
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            CommonLog.e(TAG, "必须在主线程初始化插件");
            return false;
        }
        ApkPluggingItem pluginItem = findWorkPluginItemInWorkList(pluginId);
        if (pluginItem == null)
        {
            return false;
        }
        if (!pluginItem.doInitApkPluggingInApk())
        {
            return false;
        }
        // Once the package's own init succeeds, the matching all-local entry gets status 2, which
        // getPluginInfomation lists. Status 2 does not exclude the version from the fallback
        // search.
        for (int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); i++)
        {
            ApkPluggingNameItem loadErrorNameItem=mPluginInfo.mAllLocalPluginList.get(i);
            if (loadErrorNameItem == null)
            {
                continue;
            }
            if (loadErrorNameItem.mPluginId != pluginItem.getPluggingId())
            {
                continue;
            }
            if (loadErrorNameItem.mPluginVersion != pluginItem.getPluggingVersion())
            {
                continue;
            }
            loadErrorNameItem.mErrPluginStatus= 2;
            break;
        }
        // 校验插件返回的版本号和ID是否与加载的一致
        Object objRet = pluginItem.doPluggingCommandInItem(pluginItem.getPluggingId(),
                31,
                16,
                null);
        // A missing or different answer unloads the item and its class loader, and counts as a
        // failure. For example, a file named as version 5 whose code answers 4 is rejected here
        // and triggers the fallback.
        if (objRet == null || (Integer) objRet != pluginItem.getPluggingVersion())
        {
            pluginItem.clearObj();
            ApkPluggingItem.clearDexLoader(pluginId);
            return false;
        }
        objRet = pluginItem.doPluggingCommandInItem(pluginItem.getPluggingId(),
                31,
                17,
                null);
        if (objRet == null || (Integer) objRet != pluginItem.getPluggingId())
        {
            pluginItem.clearObj();
            ApkPluggingItem.clearDexLoader(pluginId);
            return false;
        }
        // Command 7 is sent only after both checks have passed, and its result is ignored.
        pluginItem.doPluggingCommandInItem(pluginItem.getPluggingId(),
                31,
                7,
                null);
        
        checkSignWhenLoadEnd(pluginItem);
        return true;
        
    }
    // Needs a non-empty work list, a context and an ID in 1..31. The first non-closed work entry
    // for the ID decides the outcome. An already loaded item is returned as is, with no event,
    // checks or main-thread step.
    private ApkPluggingItem initPluginItem(int pluginId, boolean initInMainThread)
    {
        if (mPluginInfo.mWorkPluginList == null 
                || mPluginInfo.mWorkPluginList.size() <= 0 
                || mContext == null)
        {
            return null;
        }
        if (pluginId < 1 || pluginId > 31)
        {
            return null;
        }
        ApkPluggingNameItem nameItem = null;
        for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i++)
        {
            ApkPluggingNameItem workNameItem = mPluginInfo.mWorkPluginList.get(i);
            if (workNameItem == null )
            {
                continue;
            }
            if (workNameItem.mPluginId != pluginId)
            {
                continue;
            }
            if(workNameItem.mErrPluginStatus == 3)
            {
                continue;
            }
            if(workNameItem.mPluginItem!=null)
            {
                return workNameItem.mPluginItem;
            }
            nameItem = workNameItem;
            break;
        }
        if (nameItem == null)
        {
            setInitErrorInfo("无可运行插件(ID:" + pluginId + ")");
            return null;
        }
        // Each new load attempt is reported as a statistics event carrying the plugin ID and
        // version, through the three-message path.
        HashMap<String, String> stringIntegerMap = new HashMap<String, String>();
        stringIntegerMap.put("plugin_id", "" + nameItem.mPluginId);
        stringIntegerMap.put("plugin_version", "" + nameItem.mPluginVersion);
        getInstance().eventToHostQHStat(mContext, "360sdk_plugin_item_init", stringIntegerMap);

        // signCheck 1 verifies before loading and refuses the package unless the result is 1 or 3.
        // signCheck 0 only logs, and reports as if verification had succeeded. signCheck 2 falls
        // through here and is verified after loading by checkSignWhenLoadEnd.
        if(nameItem.signCheck==1)
        {
            int signResult=PluginSignVerifier .verify(mContext, nameItem.mApkPath);
            setCheckSignResult(nameItem,nameItem.signCheck,signResult);
            printfSingCheckResult(nameItem,signResult,"");
            if (
                    1!=signResult
                    &&
                    3!=signResult
                    )
            {
                return null;
            }
        }else if(nameItem.signCheck==0)
        {
            CommonLog.e(TAG, "pluginid=" + nameItem.mPluginId + ""
                    + ", pluginversion=" + nameItem.mPluginVersion + ""
                    + "");
            QHStatCheckSignReport(nameItem,1);
        }
        // initApkPluggingItem gets the host Handler and this manager as its command callback, and
        // returns 0 on success; any other value abandons the new item without storing it.
        ApkPluggingItem pluginItem = new ApkPluggingItem();
        pluginItem.setPluggingBaseInfo(nameItem.mPluginId, nameItem.mPluginVersion,
                nameItem.mApkPath);
        Integer intRet = pluginItem.initApkPluggingItem(mContext, null, mHostHandler,
                this);
        if (intRet != 0)
        {
            return null;
        }
        nameItem.mPluginItem = pluginItem;
        // With initInMainThread false (background init and preload), the item is stored without
        // its main-thread initialization; that stored reference is what the later main-thread step
        // finds. If the main-thread step fails, the reference is removed so the entry can be
        // loaded again.
        if(initInMainThread==true)
        {
            if (initPluginItemInMainThread(pluginId)==false)
            {
                nameItem.mPluginItem = null;
                return null;
            } 
        }
        return pluginItem;
    }
    // Lists the asset root and keeps files whose names parse as plugin packages; their paths are
    // relative to the assets. When none of them has ID 1, including after an exception, the login
    // session is cleared and a not-found event is reported.
    private void findPluginInAsset()
    {
        boolean bMainPlugin=false;
        try
        {
            AssetManager asset = mContext.getAssets();
            if(asset==null)
            {
                return;
            }
            String[] fileName=asset.list("");
            if(fileName==null||fileName.length<=0)
            {
                return;
            }
            for(int i=0;i<fileName.length;i++)
            {
                String sName=fileName[i];
                ApkPluggingNameItem nameItem = splitNameToPluginName("" + File.separator, sName);
                if (nameItem == null)
                {
                    continue;
                }
                mPluginInfo.mAssetPluginList.add(nameItem);
                if(nameItem.mPluginId==1)
                {
                    bMainPlugin=true;
                }
            }
        } catch (Exception e)
        {
            CommonLog.e(TAG, e.toString());
        }

        if (bMainPlugin == false)
        {
            LoginState.clearSession("");
            //没有插件给打点
            DisplayUtils.reportEvent(mContext, EventKeys.PLUGIN_NOT_FOUND, null);
        }
    }

    // Copies each bundled package into the save directory under its own file name, so the later
    // scan treats it like a downloaded one. An existing file with that name is skipped, never
    // overwritten.
    private void copyAssetPluginToApkSavePath()
    {
        if (mPluginInfo.mAssetPluginList == null || mPluginInfo.mAssetPluginList.size() <= 0 || mContext == null)
        {
            return;
        }
        AssetManager asset = mContext.getAssets();
        String sSavePath = PluginStorage.getSavePath(mContext);
        if (sSavePath == null || sSavePath.length() <= 0 || asset == null)
        {
            return;
        }
        for (int i = 0; i < mPluginInfo.mAssetPluginList.size(); i++)
        {
            ApkPluggingNameItem nameItem = mPluginInfo.mAssetPluginList.get(i);
            if (nameItem == null)
            {
                continue;
            }
            String sName = "";
            if (!TextUtils.isEmpty(nameItem.mApkPath))
            {
                File fileName = new File(nameItem.mApkPath);
                sName = fileName.getName();
            }
            sName = sSavePath + sName;
            InputStream stream;
            try
            {
                File newFile = new File(sName);
                if (newFile.exists())
                {
                    continue;
                }
                stream = asset.open(nameItem.mApkPath);
                if (stream == null)
                {
                    continue;
                }
                OutputStream output = null;
                try
                {
                    output = new FileOutputStream(newFile);
                    // Copies in 4 KiB chunks. A failed copy deletes the partial file, so the next
                    // start retries instead of scanning a truncated package.
                    byte[] buffer = new byte[4 * 1024];
                    int byteCount;
                    while ((byteCount = stream.read(buffer)) != -1)
                    {
                        output.write(buffer, 0, byteCount);
                    }
                    output.flush();
                } catch (Exception e)
                {
                    e.printStackTrace();
                    try
                    {
                        newFile.delete();
                    } catch (Exception e2)
                    {
                        e2.printStackTrace();
                    }
                } finally
                {
                    try
                    {
                        output.close();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e)
            {
            }
        }
    }
    
    /**
     * 由插件名(mApkPath文件名，格式：前缀_插件ID_版本.zip)提取 ApkPluggingNameItem 信息
     * @param sBasePath: 插件所在目录
     * @param sFileName: 插件文件名
     * @retrun ApkPluggingNameItem
     */
    private ApkPluggingNameItem splitNameToPluginName(final String sBasePath, final String sFileName)
    {
        try
        {
            // Accepts only names of the form prefix_id_version.zip. Names of 10 characters or
            // fewer, names without exactly one dot, and names without exactly three underscore
            // parts are rejected. For example, "a_1_2.tar.zip" splits into three dot parts and
            // returns null.
            if (sFileName == null || sFileName.length() <= 10)
            {
                return null;
            }
            String[] sDotSplit = sFileName.split("\\.");
            if (sDotSplit == null || sDotSplit.length != 2)
            {
                return null;
            }
            String sZip = sDotSplit[1];
            if (sZip == null || sZip.length() <= 0)
            {
                return null;
            }
            if (sZip.compareToIgnoreCase("zip") != 0)
            {
                return null;
            }
            String sFile = sDotSplit[0];
            if (sFile == null || sFile.length() <= 0)
            {
                return null;
            }
            String[] sLineSplit = sFile.split("_");
            if (sLineSplit.length != 3)
            {
                return null;
            }
            String sPrefix = sLineSplit[0];
            String sPID = sLineSplit[1];
            String sVersion = sLineSplit[2];
            if (sPrefix == null || sPrefix.length() <= 0 
                    || sPID == null || sPID.length() <= 0
                    || sVersion == null || sVersion.length() <= 0)
            {
                return null;
            }
            if (!sPrefix.equalsIgnoreCase(""))
            {
                return null;
            }
            // Non-numeric parts throw and end in the catch below, returning null. The ID must be
            // in 1..31 and the version must be positive.
            int pluginId = Integer.valueOf(sPID).intValue();
            int version = Integer.valueOf(sVersion).intValue();
            if (pluginId < 1 || pluginId > 31
                    || version <= 0)
            {
                return null;
            }
            ApkPluggingNameItem nameItem = new ApkPluggingNameItem();
            nameItem.mPluginId = pluginId;
            nameItem.mPluginVersion = version;
            nameItem.mApkPath = sBasePath + sFileName;
            return nameItem;
        } catch (Exception ex)
        {

        }
        return null;
    }
    
    // Every parsed file goes into the all-local list, while the work list keeps one entry per ID,
    // pointing at the highest version found. Example: files for ID 1 at versions 3, 5 and 4, in
    // that order, create a work entry at 3, raise it to 5 and leave it at 5. The work entry is a
    // separate copy, so later changes to it leave the all-local list untouched.
    private void findPluginInApkSavePath()
    {
        try
        {
            String sSavePath = PluginStorage.getSavePath(mContext);
            if (sSavePath == null || sSavePath.length() <= 0)
            {
                return;
            }
            
            File newFile= new File(sSavePath);
            File[] arrayObj = newFile.listFiles();
            if(arrayObj==null || arrayObj.length<=0)
            {
                CommonLog.i(TAG, ""+sSavePath + "】下没有插件文件");
                return ;
            }
            for(int i=0;i<arrayObj.length;i++)
            {
                if(arrayObj[i]==null)
                {
                    continue;
                }
                if(arrayObj[i].isDirectory()==true)
                {
                    continue;
                }
                ApkPluggingNameItem nameItem=null;
                nameItem=splitNameToPluginName(sSavePath, arrayObj[i].getName() );
                if(nameItem==null)
                {
                    continue;
                }
                mPluginInfo.mAllLocalPluginList.add(nameItem);
                boolean bExist=false;
                ApkPluggingNameItem newNameItem=new ApkPluggingNameItem(); 
                newNameItem.mPluginId = nameItem.mPluginId;
                newNameItem.mPluginVersion = nameItem.mPluginVersion;
                newNameItem.mApkPath = nameItem.mApkPath;
                for ( int j = 0; j < mPluginInfo.mWorkPluginList.size(); j++)
                {
                    ApkPluggingNameItem workNameItem = mPluginInfo.mWorkPluginList.get(j);
                    if (workNameItem == null)
                    {
                        continue;
                    }
                    if ( workNameItem.mPluginId != newNameItem.mPluginId)
                    {
                        continue;
                    }
                    bExist = true;
                    if (workNameItem.mPluginVersion >= newNameItem.mPluginVersion)
                    {
                        break;
                    }
                    workNameItem.mPluginId = newNameItem.mPluginId;
                    workNameItem.mPluginVersion = newNameItem.mPluginVersion;
                    workNameItem.mApkPath = newNameItem.mApkPath;
                    break;
                }
                if(bExist==false)
                {
                    mPluginInfo.mWorkPluginList.add(newNameItem); 
                }
            }
        } catch (Exception e)
        {
            CommonLog.e(TAG, e.toString());
        }
    }
    /**
     * 宿主Sdk指令
     * @param dstPluginId：目的地插件Id
     * @param srcPluginId：来源插件ID
     * @param command: 指令
     * @param paramObj: 参数
     * @retrun 指令执行结果
     */
    private Object doPluggingCommandInHostSdk(Integer dstPluginId, Integer srcPluginId, Integer command, Object paramObj)
    {
        // Handles only ID 31. The order of the blocks below matters: statistics commands come
        // first, then the reporting command, then the host pass-through commands, and only after
        // these the check that plugins are working.
        if(dstPluginId!=31)
        {
            return null;
        }
        CommonLog.i(TAG, "doPluggingCommandInHostSdk "
                + "dstPluginId=" + dstPluginId + ", srcPluginId=" + srcPluginId + ", command=" + command);
        try
        {
            //QHStat
            if (command == 20010 || command == 20011 || command == 20012)
            {
                if (command == 20010)
                {
                    mQHStat_context = (Context) paramObj;
                } else if (command == 20011)
                {
                     mQHStat_event_id = (String) paramObj;
                } else
                {
                    mQHStat_map = (HashMap) paramObj;
                    DisplayUtils.reportEvent(mQHStat_context, mQHStat_event_id, mQHStat_map);
                     mQHStat_context = null;
                     mQHStat_event_id = null;
                     mQHStat_map = null;
                }
                return null;
            }
        } catch (Exception e)
        {
             mQHStat_context = null;
             mQHStat_event_id = null;
             mQHStat_map = null;
             CommonLog.w("dadian", "QHStat.onEvent 打点异常 : " + e.toString());
             return null;
        }
        try
        {
            // 打点指令
            if (command == 20036)
            {
                ArrayList<Object> aList = (ArrayList<Object>) paramObj;
                if (aList == null || aList.size() < 3)
                {
                    return null;
                }

                Context context = (Context) aList.get(0);
                if (context == null)
                {
                    return null;
                }
                String eventId = (String) aList.get(1);
                if (TextUtils.isEmpty(eventId))
                {
                    return null;
                }
                Long time = (Long) aList.get(2);
                HashMap attr = null;
                if (aList.size() > 3)
                {
                    attr = (HashMap) aList.get(3);
                }
                if (attr == null)
                {
                    attr = new HashMap();
                }
                ActionReporter.report(context, eventId, time.intValue(), attr);
                CommonLog.i("dadian", "QHStat.onPushEvent 打点成功 : " + eventId);
                return null;
            }

        } catch (Exception e)
        {
            CommonLog.w("dadian", "QHStat.onPushEvent 打点异常 : " + e.toString());
            CommonLog.e("dadian", e);
            return null;
        }
        //SDK自用函数
        try
        {
            // These commands go straight to the host callback whether or not plugins are working,
            // which keeps the account and cookie getters and setters usable without plugins. An
            // exception from the host returns null.
            if (mHostPcb != null)
            {
                if (command == 20003
                        || command == 20004
                        || command == 20017
                        || command == 20018
                        || command == 20019
                        || command == 20022
                        || command == 20023
                        || command == 20026
                        || command == 20027
                        || command == 20037
                        || command == 20061
                        || command == 20062
                        || command == 20063
                        || command == 20066
                        || command == 20080
                        || command == 20079
                        || command == 20081
                        || command == 20064)
                {
                    return mHostPcb.doPluggingCommand(dstPluginId,
                            srcPluginId, command, paramObj);
                }
            }
        } catch (Exception ex)
        {
            return null;
        }
        //需要插件工作的函数
        if ( isPluginCanWork() == false)
        {
            return null;
        }
        //SDK主调函数
        try
        {
            Object retObj = null;
            // 20000 opens the proxy Activity and 20001 starts the proxy service, each answering 1
            // or 0. 20013 asks whether a plugin ID exists and answers false for a null parameter.
            if (command == 20000 && paramObj != null)
            {
                boolean bOk = openHostProxyActivity(mContext, (Bundle) paramObj);
                return bOk ? new Integer(1) : new Integer(0);
            } else if (command == 20001)
            {
                boolean bOk = openCommonApkProxyService(mContext);
                return bOk ? new Integer(1) : new Integer(0);
            } else if (command == 20009)
            {
                return null;
            } else if (command == 20074)
            {
                if (mPluginNetConf == null)
                {
                    return null;
                } else
                {
                    return mPluginNetConf.confJson;
                }
            } else if (command == 20013)
            {
                if (paramObj == null)
                {
                    return new Boolean(false);
                } else
                {
                    return getPluginIsExist((Integer) paramObj);
                }
            } else if (command == 20045)
            {
                return SDKVersion.SDK_NEW_VERSION_NAME;
            } else if (command == 20046)
            {
                return SDKVersion.SDK_NEW_VERSION_CODE;
            } else if (command == 20044) {
                ArrayList aList = new ArrayList<>();
                Boolean isLogin = LoginState.isLogin();
                aList.add(isLogin);
                CommonLog.d("CheckSdkManager",
                        ""+isLogin);
                return aList;
            } else if (command == 20050) {
                Boolean isGuest = LoginState.isGuest();
                CommonLog.d("CheckSdkManager", ""+isGuest);
                return isGuest;
            } else if (command == 20078) {
                return mFloatWndPosition;
            } else {
                // Any other command is recorded in mHostSdkCurCommand before it goes to the host
                // callback, so the host can answer the sending plugin through
                // doPluginCommandFormHostToCurPlugin.
                if (mHostPcb != null)
                {
                    mHostSdkCurCommand.dstPluginId=dstPluginId;
                    mHostSdkCurCommand.srcPluginId=srcPluginId;
                    mHostSdkCurCommand.command=command;
                    mHostSdkCurCommand.paramObj=paramObj;
                    retObj = mHostPcb.doPluggingCommand(dstPluginId,srcPluginId, command, paramObj);
                    return retObj;
                }
            }
        } catch (Exception ex)
        {
            CommonLog.w(TAG, ex.toString());
        }
        return null;
    }
    
    // Returns false without starting when the Activity or callback is null, when storage is
    // disabled, or while an earlier initialization has not been undone by uninitPlugging. The
    // Handler is created on the calling thread, which therefore needs a Looper, and onLoadFinish
    // runs there. Passing a null completion callback leaves mInitEndCb null, so a second call is
    // not refused.
    public boolean initApkPluggingManager(Activity context, PluggingCommandCallback hostPcb,
            LoadPluggingCallBack initEndCallBackObj)
    {
        if(context==null || hostPcb==null)
        {
            return false;
        }
        if (!PluginStorage.isEnabled())
        {
            return false;
        }
        if(this.mInitEndCb!=null)
        {
            return false;
        }
        this.mInitEndCb=initEndCallBackObj;
        this.mContext = context;
        this.mHostPcb = hostPcb;

        // Drops class loaders cached by an earlier run before any plugin is loaded again.
        ApkPluggingBaseItem.clearAllDexLoader();
        MenuClickManager.getInstance().mMenuClickState = this;

        clearInitErrorInfo();
        final Handler handler= new Handler();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Scanning, the network request and background loading all run on this thread;
                // only the completion is posted back.
                initApkPluggingManager_Step();
                handler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if(mInitApkThreadEnd!=null)
                        {
                            mInitApkThreadEnd.onLoadFinish();
                        }
                    }});
            }
        }).start();
        
        return true;
    }

    // Replaces the Activity used for later loads, checks and launches. A null argument is ignored,
    // and the previous Activity stays.
    public void resetActivity(Activity context) {
        if(context == null)
            return;
        mContext = context;
    }
    
    public Activity getWorkActivity()
    {
        return mContext;
    }


    // The order matters. Bundled packages are copied before the save directory is scanned, so they
    // enter the lists. The all-local list is passed to the configuration request. Version pinning
    // and close status are applied before the main plugin is prepared.
    private void initApkPluggingManager_Step()
    {
        //初始化时清空插件列表
        mPluginInfo.clearPluginList();

        findPluginInAsset();
        //拷贝内置插件到插件保存目录
        copyAssetPluginToApkSavePath();
        findPluginInApkSavePath();
        //联网请求数据
        mPluginNetConf = PluginNetLoader.requestConfig(mContext, mPluginInfo.mAllLocalPluginList);
        
        // Without a network answer, the stored configuration is used instead. With neither, the
        // method returns with the error code unchanged; onLoadFinish still runs, but
        // isPluginCanWork stays false because no configuration is loaded.
        if (mPluginNetConf == null)
        {
            //网络请求失败，改用本地配置
            CommonLog.i(TAG, "网络请求返回的数据有问题，可能是服务器挂了，也可能是手机网络有问题，从本地加载配置数据");
            mPluginNetConf = PluginConfig.loadLocal(mContext);
        } else
        {
            HashMap<String, String> stringStringMap = new HashMap<String, String>();
            stringStringMap.put("conf_str", mPluginNetConf.confJson);
            DisplayUtils.reportEvent(mContext, EventKeys.CONF_LOADED, stringStringMap);
        }
        
        //本地也没有配置数据
        if (mPluginNetConf == null)
        {
            DisplayUtils.reportEvent(mContext, EventKeys.CONF_FAILED, null);
            
            setInitErrorInfo("");
            CommonLog.i(TAG, "");
            return ;
        }

        if( mInitApkThreadEnd!=null)
        {
            mInitApkThreadEnd.onLoadInitData(this.getInitJsonString()); 
        }
         
        setLoadPluginVersionFromNet();
        setPluginCloseStatusFromNet();

        // Prepares the main plugin only up to the package stage here, without main-thread
        // initialization. On success it also prepares the preloads and records the version for
        // getMainPluginV.
        if (mPluginInfo.mPluginInitErrCode == -1)
        {
            // 加载主插件
            ApkPluggingItem mainPlugin_item = initPluginItemWhileSuccess(1, false);
            //预先初始化默认插件列表
            if(mainPlugin_item!=null)
            {
                preLoad_initPluginItemWhileSuccess();
                mMainPluginV=mainPlugin_item.getPluggingVersion();
            }
        }
    }

    // Starts a new thread that asks the loader to download each configured item.
    private void downloadPluginApk()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                downloadPluginApk_Step();
            }
        }).start();
    }

    private void downloadPluginApk_Step()
    {
        // The configuration is read once into a local variable, so the loop keeps its own
        // reference even if uninitPlugging clears the field meanwhile.
        PluginConfig pluginNetConf = this.mPluginNetConf;
        if (pluginNetConf == null
                || pluginNetConf.pluginItems == null
                || pluginNetConf.pluginItems.size() <= 0)
        {
            return;
        }
        for (int i = 0; i < pluginNetConf.pluginItems.size(); i++)
        {
            PluginConfig.ConfigItem netItem = (PluginConfig.ConfigItem) pluginNetConf.pluginItems.get(i);
            PluginNetLoader.downloadPlugin(mContext, netItem);
        }
    }

    // For each configured item whose exact ID and version exist locally, the work entry for that
    // ID is pointed at that package, even when a higher version is present. Example: local
    // versions 5 and 3 of ID 1, with the configuration naming 3, move the work entry from 5 to 3.
    // Each outcome is appended to the version info text, including a missing local package that
    // will only be downloaded.
    private void setLoadPluginVersionFromNet()
    {
        if (mPluginNetConf == null 
                || mPluginNetConf.pluginItems == null
                 || mPluginNetConf.pluginItems.size() <= 0
                 )
        {
            return;
        }
        if ( mPluginInfo == null )
        {
            return;
        }
        if ( mPluginInfo.mAllLocalPluginList == null || mPluginInfo.mAllLocalPluginList.size() <= 0 )
        {
            return;
        }
        for (int i = 0; i < mPluginNetConf.pluginItems.size(); i++)
        {
            PluginConfig.ConfigItem netItem = (PluginConfig.ConfigItem) mPluginNetConf.pluginItems.get(i);
            if (netItem == null)
            {
                continue;
            }
            boolean bFind = false;
            for (int j = 0; j < mPluginInfo.mAllLocalPluginList.size(); j++)
            {
                ApkPluggingNameItem apkItem = mPluginInfo.mAllLocalPluginList.get(j);
                if (apkItem == null)
                {
                    continue;
                }
                if (apkItem.mPluginId == netItem.pluginId && apkItem.mPluginVersion == netItem.pluginVersion)
                {
                    boolean bFind2 = false;
                    for (int k = 0; k < mPluginInfo.mWorkPluginList.size(); k++)
                    {
                        ApkPluggingNameItem localItem = mPluginInfo.mWorkPluginList.get(k);
                        if (localItem == null)
                        {
                            continue;
                        }
                        if (localItem.mPluginId != apkItem.mPluginId )
                        {
                            continue;
                        }
                        setNetLoadPluginVersionInfo("云控使用指定插件 -PID:"+netItem.pluginId+"-NET:"+netItem.pluginVersion+"-LOCAL:"+localItem.mPluginVersion+"- SUCC：使用云控插件工作");
                        localItem.mPluginVersion = apkItem.mPluginVersion;
                        localItem.mApkPath = apkItem.mApkPath;
                        bFind2 = true;
                        break;
                    }
                    if (bFind2 == false)
                    {
                        setNetLoadPluginVersionInfo("云控使用指定插件 -PID:"+netItem.pluginId+"-NET:"+netItem.pluginVersion+"- ERR：未能在工作队列中找到此 PID 的插件");
                    }
                    bFind = true;
                }
            }
            if (bFind == false)
            {
                setNetLoadPluginVersionInfo("云控使用指定插件 -PID:"+netItem.pluginId+"-NET:"+netItem.pluginVersion+"- ERR：本地无云控插件，将进行下载，并在下次启动生效云控插件");
            }
        }
    }
    // Applies the configuration to both lists. Entries of each configured ID receive its signCheck
    // and preload flags. Entries of closed items, and entries whose ID does not appear in the
    // configuration, get status 3, which every lookup in this class skips. A closed main plugin
    // also sets error code 1 and empties the work list.
    private void setPluginCloseStatusFromNet()
    {
        // Without configuration items, entries are closed only when the server block flag is set.
        if(mPluginNetConf==null||mPluginNetConf.pluginItems==null||mPluginNetConf.pluginItems.size()<=0
                || mPluginInfo == null)
        {
            if (DisplayUtils.isBlockedByServer()) {
                for (int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); i++) {
                    ApkPluggingNameItem pItem = mPluginInfo.mAllLocalPluginList.get(i);
                    if (pItem == null) {
                        continue;
                    }
                    pItem.mErrPluginStatus = 3;
                }
                for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i++) {
                    ApkPluggingNameItem pItem = mPluginInfo.mWorkPluginList.get(i);
                    if (pItem == null) {
                        continue;
                    }
                    pItem.mErrPluginStatus = 3;
                }
            }
            return ;
        }
        
        for(int i=0;i<mPluginNetConf.pluginItems.size();i++)
        {
            PluginConfig.ConfigItem netItem=(PluginConfig.ConfigItem) mPluginNetConf.pluginItems.get(i);
            if(netItem==null)
            {
                continue;
            }
            if (netItem.pluginId == 1)
            {
                if (netItem.closed)
                {
                    mPluginInfo.mPluginInitErrCode = 1;
                    mPluginInfo.mWorkPluginList.clear();

                    setInitErrorInfo("云控主插件关闭");
                    DisplayUtils.reportEvent(mContext, EventKeys.MAIN_PLUGIN_CLOSED, null);
                }
            }
            for (int j = 0; j < mPluginInfo.mWorkPluginList.size(); j++)
            {
                ApkPluggingNameItem nameItem = mPluginInfo.mWorkPluginList.get(j);
                if (nameItem == null)
                {
                    continue;
                }
                if (nameItem.mPluginId != netItem.pluginId)
                {
                    continue;
                }
                nameItem.configInNet = true;
                nameItem.signCheck=netItem.signCheck;
                nameItem.isPreLoad=netItem.preLoad;
                if (netItem.closed)
                {
                    nameItem.mErrPluginStatus = 3;
                }
            }
            for (int j = 0; j < mPluginInfo.mAllLocalPluginList.size(); j++)
            {
                ApkPluggingNameItem nameItem = mPluginInfo.mAllLocalPluginList.get(j);
                if (nameItem == null)
                {
                    continue;
                }
                if (nameItem.mPluginId != netItem.pluginId)
                {
                    continue;
                }

                nameItem.configInNet = true;
                nameItem.signCheck=netItem.signCheck;
                nameItem.isPreLoad=netItem.preLoad;
                
                if (netItem.closed)
                {
                    nameItem.mErrPluginStatus = 3;
                }
            }
        }
        for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i++)
        {
            ApkPluggingNameItem nameItem = mPluginInfo.mWorkPluginList.get(i);
            if (nameItem == null)
            {
                continue;
            }
            if(nameItem.configInNet==true)
            {
                continue;
            }
            nameItem.mErrPluginStatus = 3;
        }
        for (int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); i++)
        {
            ApkPluggingNameItem nameItem = mPluginInfo.mAllLocalPluginList.get(i);
            if (nameItem == null)
            {
                continue;
            }
            if(nameItem.configInNet==true)
            {
                continue;
            }
            nameItem.mErrPluginStatus = 3;
        }
    
        // Only the first all-local entry with ID 1 is checked; if it is closed, the
        // main-plugin-closed message is added to the error text.
        for (int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); i++)
        {
            ApkPluggingNameItem nameItem = mPluginInfo.mAllLocalPluginList.get(i);
            if (nameItem == null)
            {
                continue;
            }
            if(nameItem.mPluginId != 1)
            {
                continue;
            }
            if (nameItem.mErrPluginStatus == 3)
            {
                setInitErrorInfo("云控主插件关闭");
            }
            break;
        }
    }
    
    //#### 网络信息回传
    public void saveQid(String qid)
    {
        saveQidCommand( qid);
    }

    // Like the other save methods, this queues a pass-through host command (20061 here) and
    // returns before the host has handled it.
    @Override
    public void saveCookies(String[] cks)
    {
        saveCookiesCommand( cks);
    }
    
    @Override
    public void saveUsername(String name)
    {
        // Queued as host command 20080, which is in the pass-through list, so it does not depend
        // on plugins working.
        CommonLog.d("vivi", "saveUsername :" + name);
        getInstance().sendCommandToHostHandler(
                31,
                31,
                20080, name);
    }
    
    /**
     * @param name: 昵称
     */
    @Override
    public void saveNickname(String name)
    {
        CommonLog.d("vivi", "saveNickname :" + name);
        getInstance().sendCommandToHostHandler(
                31,
                31,
                20079, name);
    }
    
    //### 信息返回
    /**
     * @return qid
     */
    @Override
    public String getQid()
    {
        // Synchronous: command 20017 from source 1 hits the host pass-through list and returns the
        // host callback's answer. A non-String answer throws on the cast, is logged, and gives
        // null.
        try
        {
            Object retObj = doPluggingCommand(31,
                    1,
                    20017,
                    null);
            if (retObj != null)
            {
                return (String) retObj;
            }
        } catch (Exception ex)
        {
            CommonLog.e(TAG, ex);
        }
        return null;
    }
    
    /**
     * @return String cookie
     */
    @Override
    public String getCookie()
    {
        try
        {
            Object retObj = doPluggingCommand(31,
                    1,
                    20003,
                    null);
            if (retObj != null)
            {
                return (String) retObj;
            }
        } catch (Exception ex)
        {
            CommonLog.e(TAG, ex);
        }
        return null;
    }
    
    /**
     * @return String token
     */
    @Override
    public String getAccessToken() {
        try {
            Object retObj = doPluggingCommand(31,
                    1,
                    20018, null);
            if (retObj != null) {
                return (String) retObj;
            }
        } catch (Exception e) {
            CommonLog.e(TAG, e);
        }
        return null;
    }
    
    /**
     * @return 昵称 String
     */
    @Override
    public String getNickname()
    {
        try
        {
            Object retObj = doPluggingCommand(31,
                    1,
                    20081,
                    null);
            if (retObj != null)
            {
                return (String) retObj;
            }
        } catch (Exception ex)
        {
            CommonLog.e(TAG, ex);
        }
        return null;
    }
    
    /**
     * @return 用户名
     */
    public String getUsername()
    {
        try
        {
            Object retObj = doPluggingCommand(31,
                    1,
                    20026,
                    null);
            if (retObj != null)
            {
                return (String) retObj;
            }
        } catch (Exception ex)
        {
            CommonLog.e(TAG, ex);
        }
        return null;
    }
    
    /**
     * @return String ShowName
     */
    public String getUsershowName()
    {
        try
        {
            Object retObj = doPluggingCommand(31,
                    1,
                    20027,
                    null);
            if (retObj != null)
            {
                return (String) retObj;
            }
        } catch (Exception ex)
        {
            CommonLog.e(TAG, ex);
        }
        return null;
    }
    
    /**
     * @return LoginAccount
     */
    public String getLoginAccount()
    {
        try
        {
            Object retObj = doPluggingCommand(31,
                    1,
                    20019,
                    null);
            if (retObj != null)
            {
                return (String) retObj;
            }
        } catch (Exception ex)
        {
            CommonLog.e(TAG, ex);
        }
        return null;
    }
    // Unlike the other getters, command 20082 is not in the pass-through list. It therefore needs
    // working plugins and reaches the host through the recording branch, and only a Boolean answer
    // is returned.
    @Override
    public Boolean isDudai()
    {
        try
        {
            Object retObj = doPluggingCommand(31,
                    1,
                    20082,
                    null);
            if (retObj != null && retObj instanceof Boolean)
            {
                return (Boolean) retObj;
            }
        } catch (Exception ex)
        {
            CommonLog.e(TAG, ex);
        }
        return null;
    }
    /**
     * @return 官网BBS地址
     */
    public String getBBSUrl()
    {
        // Like the other string getters, this returns whatever the host callback gives for its
        // pass-through command, or null.
        try
        {
            Object retObj = doPluggingCommand(31,
                    1,
                    20022,
                    null);
            if (retObj != null)
            {
                return (String) retObj;
            }
        } catch (Exception ex)
        {
            CommonLog.e(TAG, ex);
        }
        return null;
    }
    
    /**
     * @return 官网客服地址
     */
    public String getKefuUrl()
    {
        try
        {
            Object retObj = doPluggingCommand(31,
                    1,
                    20023,
                    null);
            if (retObj != null)
            {
                return (String) retObj;
            }
        } catch (Exception ex)
        {
            CommonLog.e(TAG, ex);
        }
        return null;
    }
    
    /**
     * @return 插件是否可工作
     */
    public boolean isPluginCanWork()
    {
        // Working means a loaded configuration and error code 0. The code becomes 0 only in
        // onLoadFinish, once the main plugin has a usable work entry, so this stays false
        // throughout the background step.
        if (mPluginInfo != null 
            && mPluginNetConf!=null
            && mPluginInfo.mPluginInitErrCode == 0)
        {
            return true;
        } 
        return false;
    }

    
    // Synchronous entry point for every command. ID 31 goes to the host dispatcher. Other IDs need
    // a working manager and are loaded on demand with main-thread initialization; later calls
    // reuse the already loaded item.
    @Override
    public Object doPluggingCommand(Integer dstPluginId, Integer srcPluginId, Integer command, Object paramObj)
    {
        if( dstPluginId==31)
        {
            return doPluggingCommandInHostSdk(dstPluginId, srcPluginId, command, paramObj);
        }
        //判断插件是否可工作
        if (isPluginCanWork() == false)
        {
            return null;
        }
        CommonLog.i(TAG, "doPluggingCommand "
                + "dstPluginId=" + dstPluginId + ", srcPluginId=" + srcPluginId + ", command=" + command);
        //判断调用插件是否已存在，提前加载插件
        ApkPluggingItem pluginItem = initPluginItemWhileSuccess(dstPluginId,true);
        if (pluginItem == null)
        {
            CommonLog.e(TAG, ""+dstPluginId+"");
            return null;
        }
        return pluginItem.doPluggingCommandInItem(dstPluginId, srcPluginId, command, paramObj);
    }
    
    // Sends the command, with source 31, to the source plugin of the last command forwarded to the
    // host. It must be called before another forwarded command replaces that record.
    public Object doPluginCommandFormHostToCurPlugin(Integer command, Object paramObj)
    {
        return doPluggingCommand(mHostSdkCurCommand.srcPluginId, 31, command, paramObj);
    }
    
    public HostSdkDoCommand getDCommand()
    {
        // Returns the shared record itself rather than a copy, so callers see later overwrites.
        if(mHostSdkCurCommand==null)
        {
            return new HostSdkDoCommand();
        }
        return mHostSdkCurCommand;
    }
    public class HostSdkDoCommand
    {
        public Integer dstPluginId=0;
        public Integer srcPluginId=0;
        public Integer command=0;
        public Object paramObj=null;
    }
    
    /**
     * @return 插件管理列表
     */
    public PluggingInfo getPluginInfomation(ArrayList strList)
    {
        // Builds a diagnostic listing. It returns null without a context or unless the channel
        // check passes, and returns the lists without building text when strList is null.
        // Otherwise strList is cleared and filled with the device ID, configuration source,
        // bundled, local, configured and work plugins with their statuses, and the two accumulated
        // info texts; each line is also logged.
        if (mContext == null)
        {
            return null;
        }
        String sChannel = DisplayUtils.getChannel(mContext);
        if (sChannel == null || sChannel.length() <= 0 || sChannel.compareToIgnoreCase("") != 0)
        {
            return null;
        }
        if (strList == null)
        {
            return mPluginInfo;
        }
        strList.clear();

        strList.add(""+DeviceInfo.getDeviceId(getInstance().getWorkActivity())+"");
        
        //配置信息
        if (mPluginNetConf != null)
        {
            String configSource = "";
            if (mPluginNetConf.confSource == 1)
            {
                configSource = "";
            } else if (mPluginNetConf.confSource == 2)
            {
                configSource = "插件配置数据来源：上次网络请求成功后保存的数据（网络数据异常、本地数据正常）";
            } else if (mPluginNetConf.confSource == 3)
            {
                configSource = "";
            } else
            {
                configSource = "插件配置数据来源：未知来源";
            }
            strList.add(configSource);
        }

        //内置插件
        if (mPluginInfo != null && mPluginInfo.mAssetPluginList != null && mPluginInfo.mAssetPluginList.size() > 0)
        {
            strList.add("" + mPluginInfo.mAssetPluginList.size() 
                    + "");
            for (int i = 0; i < mPluginInfo.mAssetPluginList.size(); i++)
            {
                ApkPluggingNameItem nameItem = mPluginInfo.mAssetPluginList.get(i);
                if (nameItem == null)
                {
                    continue;
                }
                String sLine = "" + (i + 1) + "" 
                        + nameItem.mPluginId + "_" 
                        + nameItem.mPluginVersion + ".zip";
                strList.add(sLine);
            }
        } else
        {
            strList.add("******** 内置插件：无 ********");
        }

        // 已下载插件
        if (mPluginInfo != null && mPluginInfo.mAllLocalPluginList != null
                && mPluginInfo.mAllLocalPluginList.size() > 0)
        {
            strList.add("******** 已下载插件："
                    + mPluginInfo.mAllLocalPluginList.size()
                    + "");
            for (int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); i++)
            {
                ApkPluggingNameItem nameItem = mPluginInfo.mAllLocalPluginList.get(i);
                if (nameItem == null)
                {
                    continue;
                }

                String sLine = "" + (i + 1)
                        + ""
                        + nameItem.mPluginId
                        + "_"
                        + nameItem.mPluginVersion + "";

                if (nameItem.mErrPluginStatus == 1)
                {
                    sLine+="";
                } else if (nameItem.mErrPluginStatus == 2)
                {
                    sLine+="";
                } else if (nameItem.mErrPluginStatus == 3)
                {
                    if (nameItem.configInNet)
                    {
                        sLine+="";
                    } else
                    {
                        sLine+="";
                    }
                } else 
                {
                    sLine+="";
                }
                
                if (nameItem.signCheck == 1)
                {
                    sLine+="";
                } else if (nameItem.signCheck == 2)
                {
                    sLine+="";
                } else
                {
                    sLine+="(云控无需验证签名)";
                }
                if(nameItem.isPreLoad)
                {
                    sLine+="(云控需要预加载)";
                }else
                {
                    sLine+="(云控无需预加载)";
                }
                if(nameItem.signResult==0)
                {
                    sLine+="";
                }else if(nameItem.signResult==1)
                {
                    sLine+="(签名验证成功)";
                }else if(nameItem.signResult==3)
                {
                    sLine+="(签名验证失败-系统不支持-可继续使用)";
                }else
                {
                    sLine+="";
                }
                strList.add(sLine);
            }
        } else
        {
            strList.add("******** 已下载插件：无 ********");
        }
        
        // 云控插件
        if (mPluginNetConf != null 
            && mPluginNetConf.pluginItems != null
             && mPluginNetConf.pluginItems.size() > 0)
        {
            strList.add(""+ mPluginNetConf.pluginItems.size()+"");
            for (int i = 0; i < mPluginNetConf.pluginItems.size(); i++)
            {
                PluginConfig.ConfigItem nameItem = (PluginConfig.ConfigItem) mPluginNetConf.pluginItems.get(i);
                if (nameItem == null)
                {
                    continue;
                }
                String sLine = "服务端可更新插件("+(i+1)+""+nameItem.pluginId+"_"+nameItem.pluginVersion+"";
                if (nameItem.upgrade)
                {
                    if (nameItem.runMode == 0)
                    {
                        sLine+="";
                    } else if (nameItem.runMode == 1)
                    {
                        sLine+="";
                    }else if (nameItem.runMode == 2)
                    {
                        sLine+="";
                    }else if (nameItem.runMode == 3)
                    {
                        sLine+="";
                    }else if (nameItem.runMode == 4)
                    {
                        sLine+="";
                    }else
                    {
                        sLine+="";
                    }
                } else
                {
                    sLine+="";
                }
                strList.add(sLine);
            }
        } else
        {
            strList.add("******** 服务端可更新插件：无 ********");
        }
        // 工作插件队列
        if (mPluginInfo != null 
             && mPluginInfo.mWorkPluginList != null
             && mPluginInfo.mWorkPluginList.size() > 0)
        {
            strList.add(""+ mPluginInfo.mWorkPluginList.size()+"");
            for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i++)
            {
                ApkPluggingNameItem nameItem = mPluginInfo.mWorkPluginList.get(i);
                if (nameItem == null)
                {
                    continue;
                }
                String sLine = ""+(i+1)+""+nameItem.mPluginId+"_"+nameItem.mPluginVersion+""+(nameItem.mPluginItem!=null?"":"");
                if (nameItem.mErrPluginStatus == 3)
                {
                    if (nameItem.configInNet)
                    {
                        sLine+="";
                    } else
                    {
                        sLine+="";
                    }
                } 
                if(nameItem.isPreLoad)
                {
                    sLine+="(云控需要预加载)";
                }else
                {
                    sLine+="(云控无需预加载)";
                }
                if (nameItem.signCheck == 1)
                {
                    sLine+="";
                } else if (nameItem.signCheck == 2)
                {
                    sLine+="";
                } else
                {
                    sLine+="(云控无需验证签名)";
                }
                strList.add(sLine);
            }
        } else
        {
            strList.add("******** 工作插件：无 ********");
        }
        if(!TextUtils.isEmpty(getInitErrorInfo()))
        {
            strList.add(getInitErrorInfo());
        }
        if(!TextUtils.isEmpty(getNetLoadPluginVersionInfo()))
        {
            strList.add(getNetLoadPluginVersionInfo());
        }
        for(int i=0;i<strList.size();i++)
        {
            CommonLog.i(TAG, (String)strList.get(i));
        }
        return mPluginInfo;
    }
    //#### 获取插件对象
    /**
     * @return Activity代理类对象
     */
    public ApkPluggingActivityProxy getActivityProxy(int pluginId)
    {
        // Both proxy getters return null when the manager is not working or loading fails.
        // Otherwise they load the plugin on demand with main-thread initialization before creating
        // the proxy.
        if (isPluginCanWork() == false)
        {
            return null;
        }
        ApkPluggingItem pluginItem = initPluginItemWhileSuccess(pluginId,true);
        if (pluginItem == null)
        {
            return null;
        }
        return pluginItem.createActivityProxy();
    }
    
    /**
     * @return Service代理类对象
     */
    public ApkPluggingServiceProxy getServiceProxy(int pluginId)
    {
        if (isPluginCanWork() == false)
        {
            return null;
        }
        ApkPluggingItem pluginItem = initPluginItemWhileSuccess(pluginId,true);
        if (pluginItem == null)
        {
            return null;
        }
        return pluginItem.createServiceProxy();
    }

    public boolean openHostProxyActivity(Context context, Bundle bundle)
    {
        if (context == null || bundle == null)
        {
            return false;
        }

        try
        {
            // Requires a positive plugin ID and a view type in 1..10000, and loads the plugin
            // before starting anything. The bundle is then passed twice: nested under
            // PROXY.ACTIVITY_OPEN_PARAM and merged into the extras.
            int pluggingId = bundle.getInt("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 0);
            int viewTypeId = bundle.getInt("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 0);
            if (pluggingId <= 0 || viewTypeId <= 0
                    || viewTypeId > 10000)
            {
                return false;
            }
            
            ApkPluggingItem pluginItem = initPluginItemWhileSuccess(pluggingId,true);
            if (pluginItem == null)
            {
                return false;
            }

            Intent intent = new Intent(context, HostProxyActivity.class);
            intent.putExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", pluggingId);
            intent.putExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID",
                    viewTypeId);
            intent.putExtra("PROXY.ACTIVITY_OPEN_PARAM", bundle);
            intent.putExtras(bundle);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
            // non-Activity context.
            if (!(context instanceof Activity))
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception ex)
        {
            CommonLog.w(TAG, ex.toString());
        }
        return false;
    }

    /**
     * 插件启动全屏webview
     * @param intent
     * @param context
     */
    public void startPluginFullScreenWebview(Intent intent, Context context) {
        // Always opens view type 2 of plugin 1, without checking that plugins are working or
        // loading plugin 1 first. The page URL goes under URL_PARAM. Push launches copy the push
        // extras and add NEW_TASK and MULTIPLE_TASK; other launches move page_from into
        // plugin_extra_from.
        if(intent == null){
            CommonLog.d(TAG, "can not open webview, intent is null.");
            return ;
        }
        Intent intent2 = new Intent(context, HostProxyActivity.class);
        intent2.putExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 1);
        intent2.putExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 2);
        intent2.putExtra(URL_PARAM, intent.getStringExtra("page_url"));
        if ("1".equals(intent.getStringExtra("fromPush"))) {
            intent2.putExtra("pushid", intent.getStringExtra("pushid"));
            intent2.putExtra("",
                    intent.getStringExtra(""));
            intent2.putExtra("pushType", intent.getStringExtra("pushType"));
            intent2.putExtra("fromPush", intent.getStringExtra("fromPush"));
            intent2.putExtra("plugin_extra_from",
                    intent.getStringExtra("plugin_extra_from"));
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            intent2.putExtra("plugin_extra_from", intent.getStringExtra("page_from"));
        }
        if (!(context instanceof Activity)) {
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent2);
        
    }
    // Performs the same launch as the two-argument overload. In addition, a non-null callback is
    // registered in CallbackIdStore, and only the returned id travels in the Intent.
    public void startPluginFullScreenWebview(Intent intent, Context context, IDispatcherCallback dispatcherError) {
        if(intent == null){
            CommonLog.d(TAG, "can not open webview, intent is null.");
            return ;
        }
        Intent intent2 = new Intent(context, HostProxyActivity.class);
        intent2.putExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 1);
        intent2.putExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 2);
        intent2.putExtra(URL_PARAM, intent.getStringExtra("page_url"));
        if ("1".equals(intent.getStringExtra("fromPush"))) {
            intent2.putExtra("pushid", intent.getStringExtra("pushid"));
            intent2.putExtra("",
                    intent.getStringExtra(""));
            intent2.putExtra("pushType", intent.getStringExtra("pushType"));
            intent2.putExtra("fromPush", intent.getStringExtra("fromPush"));
            intent2.putExtra("plugin_extra_from",
                    intent.getStringExtra("plugin_extra_from"));
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            intent2.putExtra("plugin_extra_from", intent.getStringExtra("page_from"));
        }
        if (!(context instanceof Activity)) {
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if(dispatcherError!= null)
            intent2.putExtra("callback_id", CallbackIdStore.register(dispatcherError));
        context.startActivity(intent2);
        
    }
    // Requires a working manager and loads plugin 1 (not a caller-chosen plugin) before starting
    // the proxy service. A failure in startService is logged and returns false.
    public boolean openCommonApkProxyService(Context context)
    {
        if (context == null || !isPluginCanWork())
        {
            return false;
        }

        ApkPluggingItem pluginItem = initPluginItemWhileSuccess(1,
                true);
        if (pluginItem == null)
        {
            return false;
        }
        try
        {
            Intent intent = new Intent(context, CommonHostProxyService.class);
            context.startService(intent);
            return true;
        } catch (Exception ex)
        {
            CommonLog.w(TAG, ex.toString());
        }
        return false;
    }

    // Fire and forget: obtainMessage places the command, destination and source into what, arg1
    // and arg2, matching how handleMessage reads them. Any result of the eventual
    // doPluggingCommand is discarded.
    public void sendCommandToHostHandler(Integer dstPluginId, Integer srcPluginId, Integer command, Object paramObj)
    {
        if (mHostHandler == null)
        {
            return;
        }
        Message msg = mHostHandler.obtainMessage(command, dstPluginId, srcPluginId, paramObj);
        mHostHandler.sendMessage(msg);
    }

    public void  setAccessToken(String token) {
        // Queued as host command 20066, which is in the pass-through list.
        CommonLog.d("", "ApkpluggingManager setAccessToken");
        getInstance().sendCommandToHostHandler(
                31,
                31,
                20066, token);
    }
    
    //##### 给插件回掉
    private static void setCookieCommand(String value)
    {
        CommonLog.d("", "setCookieCommand");
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                31,
                31,
                20062, value);
    }
    
    private static void saveQidCommand(String value)
    {
        // Uses host command 20063, queued asynchronously like the cookie commands.
        CommonLog.d("", "setqidCommand :" + value);
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                31,
                31,
                20063, value);
    }
    
    private static void saveCookiesCommand(String[] cks)
    {
        CommonLog.d("", "saveCookiesCommand :"
                + cks);
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                31,
                31,
                20061, cks);

    }
    private static void clearAllUserCookie()
    {
        CommonLog.d("", "clearAllUserCookie");
        getInstance().sendCommandToHostHandler(
                31,
                31,
                20064, null);
    }
    
    //##### 获取单例
    /**
     * 存储单例模式、
     * @return ApkPluggingManager 单例
     */
    public static ApkPluggingManager getInstance()
    {
        return ApkPluggingManagerObj.INSTANCE;
    }

    // Queues command 50032 with the Intent for plugin 1; a null Intent is ignored.
    public void doQuitAtPlugin(Intent data)
    {
        if(data==null)
        {
            return ;
        }
        getInstance().sendCommandToHostHandler(1, 
                31,
                50032,
                data);
    }

    // Packs the context, the Intent and the optional object into a list, so plugin 1 receives two
    // or three elements with command 50010. A null context or Intent sends nothing.
    public void doCpExcute_ErWeiMaPay(Context ctx, Intent data, Object obj)
    {
        CommonLog.d("start_pay_test", "");
        if (ctx == null || data == null)
        {
            return;
        }
        ArrayList<Object> aList = new ArrayList<Object>();
        aList.add(ctx);
        aList.add(data);
        if(obj!=null)
        {
            aList.add(obj);
        }
        getInstance().sendCommandToHostHandler(
                1,
                31,
                50010, aList);
    }

}
