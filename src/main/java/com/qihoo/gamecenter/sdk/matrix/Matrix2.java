/*
 * Static entry point that a game calls to bring up the SDK, route commands and report statistics.
 * initInApplication2 does the one-time process setup and sets initialized. setActivity must come
 * after it: it sets matrixReady, configures logging, security, downloads and payment libraries,
 * then asks ApkPluggingManager to load plugins. initComponents runs either from the plugin load
 * callback or directly when loading fails. executeCommand, invokeActivity and the report methods
 * refuse work while matrixReady is false, and destroy tears components down and clears that flag.
 * The channel and version getters only delegate or return constants.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.common.base.BaseInitializer;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActivityHolder;
import com.qihoo.gamecenter.sdk.common.CallbackIdStore;
import com.qihoo.gamecenter.sdk.common.ChannelHelper;
import com.qihoo.gamecenter.sdk.common.DasReporter;
import com.qihoo.gamecenter.sdk.common.DeviceInfo;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LifeCycleListenerManager;
import com.qihoo.gamecenter.sdk.common.PermissionUtils;
import com.qihoo.gamecenter.sdk.common.PlayTimeUtils;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.SdkChecker;
import com.qihoo.gamecenter.sdk.common.SdkStrings;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.layer.LayerHelper;
import com.qihoo.gamecenter.sdk.common.diagnose.NetDiagnose;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.stat.EventKeys;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.VelteFenDetector;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.ContextHolder;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.HmyHelper;
import com.qihoo.gamecenter.sdk.common.util.SdkEnv;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.hook.HookManager;
import com.qihoo.gamecenter.sdk.jni.QHSdkJNI;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.account.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.security.policy.SecurityPolicy;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDisplayManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer2;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.HorseLampDisplayManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.LampHorseInitializer;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.initdata.InitDataHandler;
import com.qihoo.gamecenter.sdk.support.intent.IntentHandler;
import com.qihoo.gamecenter.sdk.support.module.SupportModule;
import com.qihoo.gamecenter.sdk.support.netdiagnose.NetDiagnoseHandler;
import com.qihoo.gamecenter.sdk.support.plugin.PluginPolicy;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadEnv;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadUtils;
import com.qihoo.pushsdk.PushSdkWorker;
import com.qihoo.sdkplugging.biz.pluginconf.PluginLoginOffReceiver;
import com.qihoo.sdkplugging.core.PluginLoader;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingInfo;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.LoadLib;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class Matrix2 {
	/**
	 * Only initInApplication2 sets this flag, and nothing in this class clears it. setActivity
	 * reads it to decide whether setup may go on.
	 */
	private static boolean initialized = false;
	/**
	 * Set by setActivity and cleared by destroy or by a setActivity call made before
	 * initInApplication2. It gates executeCommand, invokeActivity, reportUserEvent,
	 * reportRoleEvent and destroy.
	 */
	private static boolean matrixReady = false;
	
	/**
	 * Kept in a static field so registerLoginOffReceiver registers at most one receiver per
	 * process.
	 */
	private static PluginLoginOffReceiver offLoginReceiver = null;

	
	/**
	 * 获取安全渠道编码
	 * 
	 * @param context Application或Activity的Context 
	 * @return 安全渠道编码
	 */
	public static int getChannelCode(Context context) {
		return ChannelHelper.getChannelCode(context);
	}
	

	/**
	 * 获取渠道名称
	 * 
	 * @param context Application或Activity的Context 
	 * @return 渠道名称
	 */
	public static String getChannelName(Context context) {
		return ChannelHelper.getChannelName(context);
	}

	
	/**
	 * 获取渠道号
	 * 
	 * @param context Application或Activity的Context 
	 * @return 渠道号
	 */
	public static String getChannelId(Context context) {
		return ChannelHelper.getChannelId(context);
	}
	
	
	/**
	 * 获取渠道扩展信息
	 * 
	 * @param context Application或Activity的Context 
	 * @return 渠道扩展信息
	 */
	public static String getChannelExtra(Context context) {
		return ChannelHelper.getChannelExtra(context);
	}
	
	
	/**
	 * 获取SDK版本名称
	 * 
	 * @param context Application或Activity的Context
	 * @return 版本名称
	 */
	public static String getSdkVersionName(Context context) {
		// The context argument is ignored, and the same constant is returned for every caller.
		return SDKVersion.SDK_NEW_VERSION_NAME;
	}
	
	
	/**
	 * 获取SDK版本号码
	 * 
	 * @param context Application或Activity的Context
	 * @return 版本号码
	 */
	public static int getSdkVersionCode(Context context) {
		return SDKVersion.SDK_NEW_VERSION_CODE;
	}
	
	
	/**
	 * 
	 * SDK 初始化，在游戏Application onCreate方法中调用
	 * @param app 游戏的Application
	 */
	public static void initInApplication2(Application app) {
		// A null app or a repeated call does nothing. The flag is set before the remaining steps,
		// so a later call also returns early when an earlier call threw partway.
		if (app == null) {
			return;
		}
		if (initialized) {
			return;
		}
		initialized = true;
		SdkChecker.onApplicationInit();

		QHSdkJNI.initJni();

		ActionReporter.init(app);
		Logger.debug("Matrix",
				"initInApplication(). before HostPluginBizCallback.initBizCallback().");
		// The application context is passed so the callback does not hold the game's Application
		// wrapper. SdkPushDelegate supplies the push side of the callback.
		DasReporter.initBizCallback(app.getApplicationContext(),
				SdkPushDelegate.getInstance());
		Logger.debug("Matrix",
				"initInApplication(). after HostPluginBizCallback.initBizCallback().");
		BaseInitializer.init();
		// ContextHolder gets the application context before the push and Weibo steps below that
		// may need a context.
		ContextHolder.init(app.getApplicationContext());

		// 非 dudai 渠道才初始化 push-service
		if (!DisplayUtils.isDudaiChannel(app
				.getApplicationContext())) {
			PushSdkWorker.initPushWorker(app);
			Logger.debug("Matrix", "initInApplication()."
							+ "not  dudai,so init push-service  "
							+ "after  PushSdkWorker.initPushWorker().");
		}
		// Weibo registration errors are swallowed so that a missing or bad app key cannot stop the
		// game's Application onCreate.
		try {							
			WbSdk.install(app, new AuthInfo(app.getApplicationContext(),
					DisplayUtils.getWeiboAppKey(app
							.getApplicationContext()),
					"http://www.gamesdk.example",
					"email,direct_messages_read,direct_messages_write,"
							+ "friendships_groups_read,friendships_groups_write,"
							+ "statuses_to_me_read,follow_app_official_microblog,"
							+ "invitation_write,follow_app_official_microblog"));
		} catch (Exception ignore) {
		}
		
	}

	/**
	 * Loads the native payment library, then points it at a resource file named from the version
	 * code. For example, version code 1200 gives "360sdk_res/res_1200_7.dat".
	 */
	private static void initQcoin(Activity activity) {
		LoadLib.loadlib(activity.getApplicationContext());
		QcoinUtil.setResFullPath("360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_7.dat");
		QcoinUtil.setDebugUrl(false);
	}


	
	/**
	 * 设置当前Activity并初始化SDK，应在 UI 主线程调用
	 */
	public static void setActivity(final Activity activity,
			CPCallBackMgr.MatrixCallBack matrixCallBack,
			boolean checkUIThread) {
		CommonLog.log("Matrix", "setActivity begin");
		// The activity is stored before the init check, so it stays set even when the method
		// returns early below.
		ActivityHolder.currentActivity = activity;
		matrixReady = true;

		SdkChecker.setup(activity, checkUIThread);

		SdkChecker.checkMainThread("GameSDK提醒您：游戏没有运行在 UI 主线程，应当在 UI 主线程调用 Matrix.setActivity 方法");
		
		// matrixReady was just set true, so this branch depends only on initialized. Without
		// initInApplication2 the flag is put back to false, and every other entry point then
		// answers "not initialized".
		if(matrixReady && !initialized){
			SdkChecker.remind("GameSDK提醒您：请您的在 Application onCreate 中调用 Matrix.initInApplication(Application) 方法");
			matrixReady = false;
			return;
		}
		
		SdkChecker.onActivitySet(activity);
		// Order matters: the callback and SdkConfig and policy setup in enableDebugChecks come
		// before the payment, download and plugin steps that follow.
		enableDebugChecks(activity, matrixCallBack);
		initQcoin(activity);
		
		// 初始化插件安全策略
		initPluginSecurity();

		initFileSupport(activity);
		// An openCtns of 1 fires the cloud-game event. The raw value is also sent as a string with
		// the version and setActivity events.
		int openCtns = DeviceInfo.getOpenCtns(activity);
		// 云游打点
		if (openCtns == 1) {
			DisplayUtils.onEvent(activity, EventKeys.CLOUD_GAME_OPEN, null);
		}
		//统计游戏时长记录开始时间
		PlayTimeUtils.startPlayTiming(activity);
		//打点
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("openCtns", openCtns + "");//标识云游打点
		//记录接入的 SDK 版本
		DisplayUtils.onEvent(activity,
				EventKeys.SDK_VERSION_PREFIX + SDKVersion.SDK_NEW_VERSION_CODE, map);
		//记录调用setactivity接口
		DisplayUtils.onEvent(activity, EventKeys.SET_ACTIVITY, map);
		
		// 加载插件，加载失败时直接初始化
		if(!ApkPluggingManager.getInstance().initApkPluggingManager(activity, new com.qihoo.gamecenter.sdk.matrix.PluggingHostProxy(activity), new ApkPluggingManager.LoadPluggingCallBack() {

			@Override
			public void onLoadFinish() {
				// Components come first, then the login-off receiver, then the plugging command.
				// Only after that are the plugin state and its version read.
				initComponents(activity, matrixCallBack);
				
				registerLoginOffReceiver(activity);
				
				ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 14, null);

				if (ApkPluggingManager.getInstance().isPluginCanWork()) {
					// A failure reading the plugin version is ignored, so the PLUGIN_WORK event
					// still fires with the old PLUGIN_VERSION_CODE.
					try{
						SDKVersion.PLUGIN_VERSION_CODE = ApkPluggingManager.getInstance().getMainPluginV();
					}catch(Exception ex){
					}
					DisplayUtils.onEvent(activity,
							EventKeys.PLUGIN_WORK, map);
					
					if (ApkPluggingManager.getInstance().isDoPayWithPlugin()){
						// 云控使用插件进行支付
						CommonLog.log("Matrix", "云控使用插件进行支付");
						DisplayUtils.onEvent(activity,
								EventKeys.PAY_WITH_PLUGIN, null);						
					}
					
					if (ApkPluggingManager.getInstance().isDoLoginWithPlugin()){
						// 云控使用插件进行登录
						CommonLog.log("Matrix", "云控使用插件进行登录");
						DisplayUtils.onEvent(activity,
								EventKeys.LOGIN_WITH_PLUGIN, null);
						
					}
				} else {
					// 插件未能正常工作
					String initErrorInfo1 = ApkPluggingManager
							.getInitErrorInfo();
					if (!TextUtils.isEmpty(initErrorInfo1)) {
						map.put("errMsg650", initErrorInfo1);
						CommonLog.log("Matrix", "init errinfo1:" + initErrorInfo1);
					}
					DisplayUtils.onEvent(activity,
							EventKeys.PLUGIN_INIT_FAIL, map);
				}				
			}
			
			@Override
			public void onLoadInitData(String initData) {
				// An empty initData skips handling. When it is non-empty, the handler is given the
				// manager's stored JSON string rather than the argument itself.
				if (!TextUtils.isEmpty(initData)) {
					InitDataHandler
							.handle(activity,
									ApkPluggingManager.getInstance()
											.getInitJsonString());
				}
			}
		})) {
			initComponents(activity, matrixCallBack);
			
			String initErrorInfo1 = ApkPluggingManager.getInitErrorInfo();
			if (!TextUtils.isEmpty(initErrorInfo1)) {
				map.put("errMsg650", initErrorInfo1);
				CommonLog.log("Matrix", "init errinfo1:" + initErrorInfo1);
			}
			DisplayUtils.onEvent(activity, EventKeys.PLUGIN_INIT_FAIL,
					map);
			// This event is added on top of PLUGIN_INIT_FAIL only when the loader reports it has
			// not loaded.
			if(!PluginLoader.isLoaded()){
				//未加载成功，记录一下标识。
				DisplayUtils.onEvent(activity, EventKeys.PLUGIN_NOT_LOADED,
						map);
			}

		}

		// Permissions are requested whichever plugin branch was taken, immediately after
		// initApkPluggingManager returns.
		PermissionUtils.requestPermissions(activity,
				PermissionUtils.REQUIRED_PERMISSIONS);
	}

	private static void registerLoginOffReceiver(Activity activity) {
		// The receiver is created and registered only once. It is registered on the application
		// context, so it is not tied to this activity's lifetime.
		if (offLoginReceiver != null) {
			return;
		}
		offLoginReceiver = new PluginLoginOffReceiver();

		PluginLoginOffReceiver.register(activity.getApplicationContext(), offLoginReceiver);
	}


	private static void initPluginSecurity() {
		// Certificate checks are switched to the non-test certificate before any plugin is loaded.
		CertConfig.setUseTestCert(false);
	}

	private static void initFileSupport(Activity activity) {
		DownloadUtils.setTag("");
		// DownloadEnv is initialized before DownloadUtils, and download debug output follows
		// TraceLogger.DEBUG.
		DownloadEnv.init(activity.getApplicationContext());
		DownloadUtils.init(activity.getApplicationContext());
		DownloadUtils.setDebug(TraceLogger.DEBUG);
	}

	/**
	 * Registers the game's callback with CPCallBackMgr, then initializes logging, SdkConfig, the
	 * security and plugin policies and LayerHelper, in that order.
	 */
	private static void enableDebugChecks(final Activity activity, CPCallBackMgr.MatrixCallBack callback) {
		CPCallBackMgr.setMatrixCallBack(callback);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Loading android.os.AsyncTask inside runOnUiThread makes its class
					// initialization run on the main thread. A missing class is only logged.
					Class.forName("android.os.AsyncTask");
				} catch (ClassNotFoundException e) {
					TraceLogger.error("Matrix", e.toString());
				}
			}
		});
		
		// 打开日志
		TraceLogger.enableLogging(activity);
		TraceLogger.setTraceSuffix(activity, "您正在使用Debug模式的GameSDK.jar包");

		SdkConfig.init(activity);
		
		// 初始化安全策略
		SecurityPolicy.init(activity.getApplicationContext());
		// 初始化插件策略
		PluginPolicy.init(activity.getApplicationContext());
		LayerHelper.getInstance(activity).init();
	}

	/**
	 * Runs after plugin loading has finished or failed. It sets up the float window, the optional
	 * bulletin and marquee, accounts, support modules, network diagnosis and hooks, then reports
	 * success through the callback.
	 */
	private static void initComponents(Activity activity, CPCallBackMgr.MatrixCallBack callback) {

		TraceLogger.enableLogging(activity);
		// activity must be non-null, because getApplicationContext is called on it while building
		// this log line.
		CommonLog.log("Matrix", "activity == NULL ：", activity == null, "  ,applicationContext == NULL ：", activity.getApplicationContext() == null);
		//初始化海马云相关配置
		checkHaiMaYunEnabled(activity);
		// 悬浮窗初始化
		QSuspendAgent.init(activity);

		/**
		 * 插件未工作或插件版本低于900时，由 SDK 自行初始化竞赛公告和跑马灯
		 */
		if (!ApkPluggingManager.apkPluginIsWork() || ApkPluggingManager.getInstance().getMainPluginV() < 900) {

			SuspendManager.getInstance().start();
			/**
			 * 初始化竞赛公告
			 */
			CompetitionBulletinInitializer.getInstance().initBeforeLogin(activity,
					"初始化");
			CompetitionBulletinInitializer2.getInstance()
					.init(activity);
			BulletinDisplayManager.getInstance().setActivity(activity);


			/**
			 * 初始化跑马灯
			 */
			LampHorseInitializer.getInstance().init(activity);
			HorseLampDisplayManager.getInstance().setActivity(activity);

		}

		// 账号管理类
		AccountManager.getInstance()
				.init(activity);
		// SdkEnv keeps the account data read right after AccountManager.init. Later changes come
		// only from whatever updates that field again.
		SdkEnv.accountData = AccountManager
				.getInstance().getAccountData();

		SupportModule.init(activity);

		// 初始化网络诊断
		NetDiagnose.getInstance().setHandler(new NetDiagnoseHandler());

		// 游戏联盟入口
		GameUnionHelper.init(activity);
		FeatureChecker.check(activity);

		
		HookManager.init(activity);


		CommonLog.log("Matrix", "mOrentation:" + activity.getResources().getConfiguration().orientation);
		Log.i("Matrix", "Matrix init");
		CommonLog.log("Matrix", "init e");

		// Every successful init re-enables the quit view, which overrides an earlier
		// setQuitViewDisabled(true).
		QuitView.enabled = true;

		if (callback != null) {
			// Success is reported only when the game passed a callback. Code 2091 and
			// "initsuccess" are passed unchanged.
			callback.execute(activity, 2091, "initsuccess");
		}

		// This is the same environment test as checkHaiMaYunEnabled, made again here to attach
		// HmyHelper once all other components are ready.
		if (VelteFenDetector.isVelteFenEnvironment(ApkPluggingManager.getInstance().getHaiMaYunFileName(), true)) {

			HmyHelper.attach(activity);

		}

	}


	/**
	 * A null context returns false without testing the environment. Otherwise the HAIMAYUN_ENV
	 * event is sent only when the detector returns true.
	 */
	private static boolean checkHaiMaYunEnabled(Context context) {

		if (context == null) {
			return false;
		}

		boolean haimayun = VelteFenDetector.isVelteFenEnvironment(
				ApkPluggingManager.getInstance().getHaiMaYunFileName(), true);

		if (haimayun) {
			DisplayUtils.onEvent(context,
					EventKeys.HAIMAYUN_ENV,
					null);
		}

		return haimayun;

	}


	private static void sendDestroyBroadcast(Context context) {
		// Broadcasts "action_matrix_destroyed" through the given context so that any registered
		// receivers can react to teardown.
		context.sendBroadcast(new Intent("action_matrix_destroyed"));
	}


	/**
	 * SDK 销毁
	 */
	public static void destroy(Context context) {
		// Does nothing unless setActivity completed. The activity and the flag are cleared before
		// the broadcast, so commands arriving afterwards get NOT_INIT_RESULT.
		if (!matrixReady)
			return;
		
		PlayTimeUtils.pause();
		
		ActivityHolder.currentActivity = null;
		matrixReady = false;
		sendDestroyBroadcast(context);
		
		//销毁竞赛公告页面
		CompetitionBulletinInitializer.getInstance().reset();
		CompetitionBulletinInitializer2.getInstance().reset(true);

		/**
		 * 销毁跑马灯
		 */
		LampHorseInitializer.getInstance().reset();

		// Listeners are notified before the list is cleared, so each current listener hears about
		// the destroy once.
		LifeCycleListenerManager.getInstance().notifyDestroy();
		LifeCycleListenerManager.getInstance().clearListeners();

		ApkPluggingManager.getInstance().uninitPlugging();

		Log.i("Matrix", "Matrix destroy");
		
		// The environment test runs after uninitPlugging and reads the file name from the same
		// manager. When it is true, HmyHelper is detached and InvokeInterceptor releases its
		// state.
		if (VelteFenDetector.isVelteFenEnvironment(ApkPluggingManager
				.getInstance().getHaiMaYunFileName(), true)) {
			HmyHelper.detach();
			InvokeInterceptor.release(context);
		}
	}
	
	
	/**
	 * 执行具体命令
	 * 
	 * @param context 上下文
	 * @param intent 启动SDK协议的intent
	 * @param dispatcherCallback 回调接口
	 */
	public static void executeCommand(Context context, Intent intent, IDispatcherCallback dispatcherCallback) {
		// Null context or intent returns silently, and the callback is not invoked.
		if (context == null || intent == null)
			return;
		
		if (!matrixReady) {
			if (dispatcherCallback != null) {
				dispatcherCallback.onFinished(SdkStrings.NOT_INIT_RESULT);
			}
			return;
		}
		
		// A missing function_code becomes 0. The SDK version is stamped onto the caller's intent
		// as a string, and a fresh SocialDispatcher handles each call.
		int callCodeId = intent.getIntExtra("function_code", 0);
		intent.putExtra("insdk_version", SDKVersion.SDK_NEW_VERSION_CODE + "");
		SocialDispatcher dispatcher = new SocialDispatcher();
		dispatcher.execute(context, callCodeId, intent, dispatcherCallback);
		Log.i("Matrix", "Matrix execute");
	}
	
	
	/**
	 * 显示SDK界面
	 * @param context 上下文
	 * @param intent 启动SDK协议的intent
	 * @param dispatcherCallback 回调接口
	 */
	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback dispatcherCallback) {

		if (context == null || intent == null)
			return;
		
		if (!matrixReady) {
			if (dispatcherCallback != null) {
				dispatcherCallback.onFinished(SdkStrings.NOT_INIT_RESULT);
			}
			return;
		}
		
		// The dispatch order is the interceptor, then the pay-before-login check, then
		// ContainerActivity. Each of the first two ends the call when it takes the intent.
		if (InvokeInterceptor.shouldIntercept(context, intent, dispatcherCallback)) {
			InvokeInterceptor.intercept(context, intent, dispatcherCallback);
			return;
		}

		CommonLog.log("start_pay_test", "=======================");

		// context must be an Activity here because it is cast. When OffLineHelper starts a login,
		// it calls this method again itself after the login finishes.
		if (OffLineHelper.handlePayIntent((Activity)context, intent, dispatcherCallback)) {
			CommonLog.log("start_pay_test", "jump to login");
			return;
		}
		
		intent.setClass(context, ContainerActivity.class);
		intent.putExtra("insdk_version", SDKVersion.SDK_NEW_VERSION_CODE + "");
		//将dispatcherCallback 放入intent 保持接收
		long callbackId = CallbackIdStore.register(dispatcherCallback);
		intent.putExtra("callback_id", callbackId);
		context.startActivity(intent);
		TraceLogger.debug("", "Matrix", "matrix invokeActivity, callbackId = " + callbackId + " callback = " + dispatcherCallback);
		Log.i("Matrix", "Matrix invokeActivity");
	}
	

	/**
	 * 处理游戏传入的intent
	 * 
	 * @param intent 待处理的intent
	 */
	public static void handleIntent(Intent intent) {
		IntentHandler manager = IntentHandler
				.getInstance();

		// A null IntentHandler instance drops the intent.
		if (manager == null) {
			return;
		}

		manager.handleIntent(intent);
	}
	
	
	/**
	 * onStart, onStop, onPause, onResume, onRestart, onActivityResult and onNewIntent only write a
	 * debug trace.
	 */
	public static void onStart(Activity activity) {
		TraceLogger.debug("", "Matrix", "onStart: run");
	}
	
	public static void onStop(Activity activity) {
		TraceLogger.debug("", "Matrix", "onStop: run");
	}
	
	public static void onPause(Activity activity) {
		TraceLogger.debug("", "Matrix", "onPause: run");
	}
	
	public static void onResume(Activity activity) {
		TraceLogger.debug("", "Matrix", "onResume: run");
	}
	
	public static void onRestart(Activity activity) {
		TraceLogger.debug("", "Matrix", "onRestart: run");
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		TraceLogger.debug("", "Matrix", "onActivityResult: run");
	}
	
	public static void onNewIntent(Activity activity, Intent intent) {
		TraceLogger.debug("", "Matrix", "onNewIntent: run");
	}
	

	public static void setQuitViewDisabled(boolean disabled) {
		// The argument is inverted: passing true hides the quit view. A later initComponents sets
		// it back to enabled.
		QuitView.enabled = !disabled;
	}
	
	
	public static void setFloatWindowPosition(int floatWindowPosition) {
		ApkPluggingManager.setFloatWindowPosition(floatWindowPosition);
	}
	
	public static void openFloatWindow(Activity mActivity) {
		ApkPluggingManager.openFloatWindow(mActivity);
	}
	
	public static PluggingInfo getPluginInfo(ArrayList packageList) {
		return ApkPluggingManager.getInstance().getPluginInfomation(packageList);
	}
	
	public static boolean reportUserEvent(Context context, HashMap map) {

		// The ready check runs before the null check, so an uninitialized call logs "not init"
		// even when the map is null.
		if (!matrixReady) {
			CommonLog.log("Matrix",
					"[statEvent] not init");
			return false;
		}

		if (map == null || context == null) {
			return false;
		}
		CommonLog
				.log("Matrix",
						"[statEvent] enter");
		// The current qid is written into the caller's own map, replacing any existing "qid" key,
		// before the report is sent.
		map.put("qid", LoginInfo.getQid());
		StatReporter.report(context,
				"game_cp_event_get_user",
				map);
		return true;
	}


	/**
	 * 上报角色数据
	 * @param id   用户ID
	 * @param roleId 角色id
	 * @param roleName 角色名
	 * @param roleLevel 角色级别
	 * @param zoneId 区服id
	 * @param zoneName 区服名
	 * @param balance 余额
	 * @param vip 游戏vip级别
	 * @param partyName 帮派名称
	 * @param map  拓展数据
	 */
	public static boolean reportRoleEvent(String id, String roleId,
			String roleName, String roleLevel, String zoneId,
			String zoneName, String balance, String vip,
			String partyName, HashMap<String, String> map) {

		if (!matrixReady) {
			CommonLog.log("Matrix",
					"[statEvent] not init");
			return false;
		}
		CommonLog
				.log("Matrix",
						"[statEvent] enter");
		// The nine named fields go in first and the extra map is merged afterwards. For example,
		// an extra map holding "vip"="5" replaces the vip argument. The combined map is logged,
		// and the method returns true once the SDK is ready.
		HashMap<String, String> tempMap = new HashMap<String, String>();
		tempMap.put("id", id);
		tempMap.put("roleId", roleId);
		tempMap.put("roleName", roleName);
		tempMap.put("roleLevel", roleLevel);
		tempMap.put("zoneId", zoneId);
		tempMap.put("zoneName", zoneName);
		tempMap.put("balance", balance);
		tempMap.put("vip", vip);
		tempMap.put("partyName", partyName);
		if (map != null) {
			tempMap.putAll(map);
		}
		CommonLog.log(
				"Matrix",
				"[statEvent] map = "
						+ tempMap);
		return true;
	}

}
