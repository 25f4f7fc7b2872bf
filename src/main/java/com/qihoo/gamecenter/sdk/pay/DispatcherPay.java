/*
 * Routes SDK function codes to handlers. execute runs commands without UI after login-state and
 * anti-addiction checks. startOutSDK picks a UI module for a hosting activity and runs it with the
 * intent extras. Both first require SdkStateChecker to accept the context. startOutSDK keeps
 * static state (last code, last orientation, weak reference to the last activity), so a repeated
 * launch over a still-live activity is closed at once. Unrecognized codes are only logged.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.report.DataReporter;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SdkDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.SdkStrings;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.check.SdkStateChecker;
import com.qihoo.gamecenter.sdk.common.util.VelteFenDetector;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.ScreenUtils;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.FcmQueryHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginEntryModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginSecondaryModule;
import com.qihoo.gamecenter.sdk.pay.login.AutoLoginSwitchModule;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;
import com.qihoo.gamecenter.sdk.pay.modules.PayCoreModule;
import com.qihoo.gamecenter.sdk.pay.view.BiLayer;
import com.qihoo.gamecenter.sdk.pay.view.CouponLayer;
import com.qihoo.gamecenter.sdk.pay.view.CouponRuleLayer;
import com.qihoo.gamecenter.sdk.pay.view.SelectCouponLayer;
import com.qihoo.gamecenter.sdk.pay.view.SetPayPwdLayer;
import com.qihoo.gamecenter.sdk.pay.view.WalletLayer;
import com.qihoo.gamecenter.sdk.qrpay.QRPayActivityRunner;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDetailLayer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinLayer;
import com.qihoo.gamecenter.sdk.support.page.ExternalPageAction;
import com.qihoo.gamecenter.sdk.support.page.SupportLinkAction;
import com.qihoo.gamecenter.sdk.support.page.SupportPageAction;
import com.qihoo.gamecenter.sdk.support.page.WebPageAction;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.support.gift.GiftListLayer;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareAction;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareHandler;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboAction;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShare;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.lang.ref.WeakReference;

public class DispatcherPay implements SdkDispatcher {
	/**
	 * These statics are remembered from the last accepted startOutSDK call and compared with the
	 * next call to detect a duplicate launch.
	 */
	private static int lastFunctionCode = 0;
	/**
	 * Starts at 2, the value of Android's Configuration.ORIENTATION_LANDSCAPE.
	 */
	private static int lastOrientation = 2;
	/**
	 * Held weakly so the remembered activity can still be collected; a cleared or null referent
	 * counts as no previous activity.
	 */
	private static WeakReference activityRef = new WeakReference(null);

	/**
	 * After this call, the next startOutSDK with the same code and orientation is no longer
	 * treated as a duplicate.
	 */
	public static void clearActivity() {
		if (activityRef != null) {
			activityRef.clear();
		}
	}

	/**
	 * @param context
	 *            the context
	 * @param functionCode
	 *            function code
	 * @param extras
	 *            the call extras
	 * @param callback
	 *            callback function
	 */
	
	@Override
	public void execute(Context context, int functionCode, Intent extras,
			IDispatcherCallback callback) {
		PayLog.debug("DispatcherPay", "execute() called, functionCode is ",
				functionCode);
		PayLog.setDebugMode(context, StringResources.getString(StringResources.StringKey.debug_mode_pro));
		if (!SdkStateChecker.isValid(context)) {
			return;
		}
		// message stays null when the call comes from inside the SDK (is_in_sdk_call), when
		// DisplayUtils exempts the code, or when login checks are skipped. Otherwise it becomes an
		// error if login was never called or no QT value is held.
		String message = null;
		if (extras != null
				&& extras.getBooleanExtra("is_in_sdk_call", false)) {
		} else if (DisplayUtils.isWithoutStateCheck(functionCode)) {
		} else if (!LoginInfo.isSkipLoginCheck()) {
			if (!SdkConfig.isLoginCalled()) {
				message = String.format(SdkStrings.ERROR_FORMAT, "尚未调用登录接口");
			} else if (TextUtils.isEmpty(LoginInfo.getQt())) {
				message = String.format(SdkStrings.ERROR_FORMAT, "SDK无登录状态QT");
			}
		}

		// With an error, the callback (if any) receives the message as its result, and no handler
		// runs.
		if (!TextUtils.isEmpty(message)) {
			if (callback != null) {
				callback.onFinished(message);
			}
			return;
		}
		
		// After this log, FcmQueryHelper may take over the request. When it returns true, it has
		// handled the call and the switch below is skipped.
		CommonLog.log("main_query_antandition", "Login execute：" + functionCode);
		

		// 来判断是否使用防沉迷 
		if(FcmQueryHelper.intercept(
				context, functionCode, extras, callback)){

			CommonLog.log("main_query_antandition", "Login 使用的是防沉迷插件："
					+ functionCode);

			// 如果使用防沉迷插件处理
			return;
		}

		
		

		
		// Code 2052 reports straight through DataReporter and leaves dispatcher null. Codes 519
		// and 2070 build a plugin that then runs with the same context, extras and callback.
		ActivityLoader.PluginResult dispatcher = null;
		switch (functionCode) {
		case 2052:
			DataReporter.report(extras, callback);
			CommonLog.log("654okhttp", "防沉迷（母体-2）：【替换接口，看函数返回值是否一致】");
			break;
		case 519:
			dispatcher = new SinaWeiboShare(context);
			break;
		case 2070:
			dispatcher = new ShareHandler();
			break;
		default:
			PayLog.warn("DispatcherPay", "Unrecognized execute function code: ",
					functionCode);
		}

		if (dispatcher != null) {
			dispatcher.execute(context, extras, callback);
		}
	}

	@Override
	public void startOutSDK(ActivityHost activity, int functionCode,
			Intent extras) {
		PayLog.debug("DispatcherPay", "startOutSDK() called, functionCode is ",
				functionCode);
		PayLog.setDebugMode((Activity) activity,
				StringResources.getString(StringResources.StringKey.debug_mode_pro));
		Activity target = (Activity) activity;
		// If the SDK state is rejected, the hosting activity is closed before any UI is built.
		if (!SdkStateChecker.isValid((Context) activity)) {
			target.finish();
			return;
		}

		// Code 0 has no module, so the activity is just finished.
		if (functionCode == 0) {
			PayLog.debug("DispatcherPay", "unknown function code finish!");
			if (target != null) {
				target.finish();
				return;
			}
		}

		// The new activity is finished when the code matches the last one, the old activity is
		// alive and not finishing, the orientation is unchanged, and the activity is not being
		// restored from saved state. For example, two quick launches of 1025 in one orientation
		// leave only the first. Otherwise the new activity and its code and orientation become the
		// remembered ones.
		synchronized (activityRef) {
			boolean flag = extras.getBooleanExtra(
					"has_saved_instance_state", false);

			int v = target.getResources().getConfiguration().orientation;
			Activity old = (Activity) activityRef.get();
			if (lastFunctionCode == functionCode && old != null
					&& !old.isFinishing() && lastOrientation == v && !flag) {
				target.finish();
				return;
			}

			lastFunctionCode = functionCode;
			activityRef = new WeakReference(target);
			lastOrientation = v;
		}

		if (extras == null
				|| !extras.getBooleanExtra("is_in_sdk_call", false)) {
			DisplayUtils.isWithoutStateCheck(functionCode);
		}

		// Defaults to true when the extra is absent. The orientation is applied and DisplayUtils
		// refreshed before any module is built.
		boolean isLandScap = extras.getBooleanExtra(
				"screen_orientation", true);
		ScreenUtils.setOrientation(isLandScap, target);
		DisplayUtils.refresh(target);
		DebugLog.log("jw", "isLandScap:" + isLandScap);
		ActivityLoader.ControlCallback s = null;
		// Maps each code to a ControlCallback. Codes 257 and 258 both use AutoLoginSwitchModule
		// and add the show_autologin_switch and hide_guide flags to extras before it runs.
		switch (functionCode) {
		
		case 257:
			s = new AutoLoginSwitchModule();
			extras.putExtra("show_autologin_switch", true);
			extras.putExtra("hide_guide", true);
			break;
		case 259:
			s = new LoginEntryModule();
			break;
		case 260:
			s = new LoginSecondaryModule();
			break;
		case 263:
			s = new LoginModule();
			break;
		case 258:
			s = new AutoLoginSwitchModule();
			extras.putExtra("show_autologin_switch", true);
			extras.putExtra("hide_guide", true);
			break;
		case 1025:
		case 1035:
		case 1036:
			{
			
				// Codes 1025, 1035 and 1036 choose QRPayActivityRunner or Pay, depending on what
				// VelteFenDetector reports for the file name from ApkPluggingManager.
				if(VelteFenDetector.isVelteFenEnvironment(ApkPluggingManager.getInstance().getHaiMaYunFileName(),
						true)){
					// 如果在海马云中
					CommonLog.log("haimayun",
							"母体判断运行在海马云中，使用二维码支付方式进行支付");
					s = new QRPayActivityRunner();
				}else{
					CommonLog.log("haimayun",
							"母体判断不是运行在海马云中，使用普通方式进行支付");
					s = new Pay();
				}
			
				break;
			}
		
		case 1028:
			s = new PayCoreModule();
			break;
		case 1029:
			s = new BiLayer();
			break;
		case 1030:
			s = new WalletLayer();
			break;
		case 1031:
			s = new CouponLayer();
			break;
		case 1032:
			s = new SelectCouponLayer();
			break;
		case 1033:
			s = new CouponRuleLayer();
			break;
		case 1034:
			s = new SetPayPwdLayer();
			break;
		
		case 2057:
			// 2057 clears the customer-service flag and puts FeatureChecker's page URL into
			// extras, then uses the same WebPageAction as 2049.
			SystemMessageManager.getInstance(target).setCustomerServiceNew(false);
			extras.putExtra("page_url",
					FeatureChecker.getPageUrl(target.getApplicationContext()));
			s = new WebPageAction();
			break;
		case 2049:
			s = new WebPageAction();
			break;
		case 2059:
			s = new SupportPageAction();
			break;
		case 2050:
			s = new ExternalPageAction();
			break;
		case 2068:
			s = new SupportLinkAction();
			break;
		case 2069:
			s = new ShareAction();
			break;
		case 2071:
			s = new SinaWeiboAction();
			break;
		case 2072:
			s = new CompetitionBulletinLayer();
			break;
		case 2073:
			s = new BulletinDetailLayer();
			break;
		case 2074:
			s = new GiftListLayer();
			break;
		case 1037:
			s = new StartPayLayer();
			// falls through: this code is logged as unrecognized as well
			

		default:
			PayLog.warn("DispatcherPay", "Unrecognized function code: ",
					functionCode);
		}

		// A module runs only if a code produced one, and it receives the extras as changed above.
		if (s != null) {
			s.run(activity, extras);
		}
	}
}
