/*
 * Handles the floating icon menu's item taps and menu-display events. A tap records click
 * statistics and then routes on the item's type string: a live-room flag update, the wallet
 * container screen, a competition bulletin, or a plugin activity launch. The wallet and activity
 * routes first require a user id, an access token and a refresh token. When any of these is
 * missing, a login dispatch runs, and the target opens from its callback only if login then
 * succeeded. The tapped item is held in currentMenuItem, which the later open methods read, so
 * onMenuItemClick must set it before they run.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.stat.EventKeys;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.suspend.stat.FloatStatistics;
import com.qihoo.gamecenter.sdk.suspend.log.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.core.SuspendConfig;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuItemListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowHelper.FloatInfo;
import com.qihoo.gamecenter.sdk.suspend.model.menu.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗回调函数的实现
 *
 */
public class GameUnionFloatingIconCallbackImpl implements MenuItemListener {
	private static final String TAG = "GameUnionFloatingIconCallbackImpl";
	private final Context context;
	/**
	 * Set on each accepted tap in onMenuItemClick and read by openGameActivityWithParams and
	 * openWukongRoom, including from login callbacks that run later. A second tap before such a
	 * callback fires replaces the item the callback will open.
	 */
	private FloatMenuItem currentMenuItem;
	
	public GameUnionFloatingIconCallbackImpl(Context context) {
		this.context = context;
	}
	
	/**
	 * When logged out, dispatches a login request with the current orientation flag and opens the
	 * wallet only inside the callback, after checking login again. A cancelled or failed login
	 * therefore opens nothing, and any error in the callback is printed and swallowed.
	 */
	void ensureLoginThenOpenWallet() {
		if (!isLoggedIn()) {
			Intent intent = new Intent();
			intent.putExtra("function_code", 257);
			// True only when the current configuration is landscape, so portrait and undefined
			// orientations both send false.
			intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			intent.putExtra("is_in_sdk_call", true);
			NetworkUtil.dispatch(context, intent, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					try {
						if (isLoggedIn()) {
							openWalletContainer();
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			});
		} else {
			openWalletContainer();
		}
	}

	/**
	 * Returns early on a null context or data, and on a tag that is not a FloatMenuItem. Items of
	 * type "float_setting" are stored but get no reporting or routing here.
	 */
	@Override
	public void onMenuItemClick(MenuItem data) {
		if (null == context || null == data) {
			return;
		}
		Object obj = data.tag;
		if (null == obj || !(obj instanceof FloatMenuItem)) {
			SuspendLogger.log(TAG, "menuData.objParam   is null or not the instance of CurrgameConfigEntity!!");
			return;
		}
		currentMenuItem = (FloatMenuItem) obj;
		boolean available = NetworkUtil.isNetworkAvailable(context);
		if (!"float_setting".equals(currentMenuItem.getType())) {
			// Without network the tap is refused with a toast, unless the type ends with
			// "alarm_clock", and nothing is reported.
			if (!available && (currentMenuItem.getType() == null || !currentMenuItem.getType().endsWith("alarm_clock"))) {
				ToastUtils.show(context, "网络环境不通，请检查后重试", Gravity.BOTTOM);
				return;
			}
			
			String iconURL = "";
			String url = "";
			if (null != currentMenuItem) {
				iconURL = currentMenuItem.getIconUrl();
				url = currentMenuItem.getUrl();
			}
			
			// 统计每个点击事件
			HashMap<String, String> l = new HashMap<String, String>();
			l.put("iconurl", iconURL);
			l.put("url", url);
			// Each tap is reported twice: once under a key built from the item's type, and once
			// under a shared total key that carries the type in "from".
			ActionReporter.report(context, "360sdk_support_base_floaticon_click_menu_item_" + currentMenuItem.getType(), l);
			
			HashMap<String, String> l2 = new HashMap<String, String>();
			l2.put("from", currentMenuItem.getType());
			l2.put("iconurl", iconURL);
			ActionReporter.report(context, "360sdk_support_base_floaticon_click_menu_item_total", l2);
			
			// Opening a personal item clears that package's personal flag. A RemoteException is
			// only printed, and routing continues.
			if ("float_personal".equals(currentMenuItem.getType())) {
				try {
					FloatPrefs.setPersonalFlag(context, currentMenuItem.getPackageName(), false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// 打开直播间
			if ("float_live".compareToIgnoreCase(currentMenuItem.getType()) == 0) {
				openWukongRoom();
			} else if ("float_wallet".equals(currentMenuItem.getType())) {
				ensureLoginThenOpenWallet();
			} else if ("float_board".equals(currentMenuItem.getType())) {
				CompetitionBulletinInitializer.getInstance().initBeforeLogin(context, "fuchuang");
			} else if ("float_activity".compareToIgnoreCase(currentMenuItem.getType()) == 0) {
				// The login entrance event is reported right after the call, whether or not login
				// was needed, because the login dispatch completes asynchronously.
				ensureLoginThenOpenActivity();
				HashMap<String, String> l3 = new HashMap<String, String>();
				l3.put("ent_source", "浮窗调用登录-活动");
				ActionReporter.report(context, "360sdk_login_entrance", l3);
			} else {
				openGameActivityWithParams();
			}
				
			// Reported for every routed type once its route call returns. A login-gated route may
			// still be waiting on its callback at this point.
			FloatStatistics.report("360FloatSdk_click_" + currentMenuItem.getType(), currentMenuItem.getPackageName(), context);
		}
	}
	
	/**
	 * Action 1 reports the first batch of items as shown, action 4 reports the remaining items,
	 * and action 5 reports the whole menu plus every item. Any other action value does nothing.
	 */
	@Override
	public void onMenuActionSelected(int action) {
		if (1 == action) {
			List<FloatMenuItem> mList = SuspendManager.getInstance().getFloatMenuItems();
			
			Logger.d(TAG, "mList is null : " ,(mList == null));
			if (null != mList && mList.size() > 0)
			{
				int size = mList.size();
				// Lists of up to five items report all of them, while longer lists report only the
				// first four, matching where action 4 starts. With 7 items, action 1 reports
				// indices 0–3 and action 4 reports 4–6. With exactly 5 items, action 1 reports 0–4
				// and action 4 returns early.
				if (size > 5) {
					size = 4;
				}
				
				for (int index = 0; index < size; index ++)
				{
					FloatMenuItem currentMenuItem = mList.get(index);
					
					FloatStatistics.report("360FloatSdk_show_after_click_" + currentMenuItem.getType(), currentMenuItem.getPackageName(), context);
				}
			}
		} else if (4 == action) {
			List<FloatMenuItem> mList = SuspendManager.getInstance().getFloatMenuItems();
			
			if (null != mList && mList.size() > 0)
			{
				int size = mList.size();
				if (size <= 5) {
					return;
				}
				
				for (int index = 4; index < size; index ++)
				{
					FloatMenuItem currentMenuItem = mList.get(index);
					
					FloatStatistics.report("360FloatSdk_show_after_click_" + currentMenuItem.getType(), currentMenuItem.getPackageName(), context);
				}
			}
		} else if (5 == action) {
 			// The menu-show events carry the float info's icon URL, or an empty string when
 			// SuspendManager has no float info.
 			FloatInfo info = SuspendManager.getInstance().getFloatInfo();
 			String url = "";
 			if (info != null) {
 				url = info.iconUrl;
 			}
 			HashMap<String, String> l = new HashMap<String, String>();
 			l.put("iconurl", url);
 			ActionReporter.report(context, "360sdk_support_base_floaticon_menu_show", l);
 			ActionReporter.report(context, EventKeys.FLOAT_ICON_SHOW_EVENT, l);
 			
 			HashMap<String, String> l2 = new HashMap<String, String>();
 			l2.put("from", "base_icon");
 			ActionReporter.report(context, "360sdk_support_floaticon_click_total", l2);
 			
 			List<FloatMenuItem> mList = SuspendManager.getInstance().getFloatMenuItems();
			if (null != mList && mList.size() > 0) {
				int size = mList.size();
				
				Logger.d(TAG, "mList size : " + size);
				
				// Every item is reported twice with the same properties: once under a key built
				// from its type and once under a shared total key.
				for (int index = 0; index < size; index ++) {
					FloatMenuItem currentMenuItem = mList.get(index);
					String iconURL = "";
					String url2 = "";
					if (null != currentMenuItem) {
						iconURL = currentMenuItem.getIconUrl();
						url2 = currentMenuItem.getUrl();
					}
					
					// 统计每个菜单项的展示
					HashMap<String, String> l3 = new HashMap<String, String>();
					l3.put("iconurl", iconURL);
					l3.put("url", url2);
					ActionReporter.report(context, "360sdk_support_base_floaticon_show_menu_item_" + currentMenuItem.getType(), l3);
					ActionReporter.report(context, "360sdk_support_base_floaticon_show_menu_item_total", l3);
				}
			}
		}
	}

	/**
	 * Does nothing unless packageName, componentPkg and activityName are all non-empty, though
	 * paramJson may be empty. Starts the named activity as an explicit component, passing the JSON
	 * params, the package name and the configured qt value as extras. FLAG_ACTIVITY_NEW_TASK is
	 * added because the context need not be an Activity.
	 */
	public void startPluginActivity(String packageName, String componentPkg, String activityName, String paramJson) {
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(componentPkg) || TextUtils.isEmpty(activityName)) {
			return;
		}
		
		SuspendLogger.log(TAG, "packgename:[" + packageName
				+ "] .activityName:[" + activityName
				+ "] . paramJson:[" + paramJson + "]");
		
		Intent mIntent = new Intent();
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.putExtra("params", paramJson);
		mIntent.putExtra("pkg_name", packageName);
		mIntent.putExtra("pkg_qt", SuspendConfig.getInstance(context).getQt());
		mIntent.setComponent(new ComponentName(componentPkg, activityName));
		context.startActivity(mIntent);
		
	}

	/**
	 * Same login-then-open flow as ensureLoginThenOpenWallet, except that the target is the
	 * current item's plugin activity.
	 */
	void ensureLoginThenOpenActivity() {
		if (!isLoggedIn()) {
			Intent intent = new Intent();
			intent.putExtra("function_code", 257);
			intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			intent.putExtra("is_in_sdk_call", true);
			NetworkUtil.dispatch(context, intent, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					try {
						if (isLoggedIn()) {
							openGameActivityWithParams();
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			});
		} else {
			openGameActivityWithParams();
		}
	}
	
	/**
	 * Builds {"screen_orientation": bool, "params": the item's params parsed as a JSON object, or
	 * "" when empty}. In portrait, params {"a":1} give
	 * {"screen_orientation":false,"params":{"a":1}}. If the params are malformed, the exception is
	 * printed and the object keeps only the orientation entry. Launch errors are printed and
	 * swallowed.
	 */
	void openGameActivityWithParams() {
    	JSONObject object = null;
    	
    	try {
    		object = new JSONObject();
    		object.put("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    		object.put("params", TextUtils.isEmpty(currentMenuItem.getParams()) ? "" : new JSONObject(currentMenuItem.getParams()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
    	SuspendLogger.log(TAG, "JSON:[" + object.toString() + "]");
    	
		try {
			startPluginActivity(currentMenuItem.getPackageName(), currentMenuItem.getComponentPackage(), currentMenuItem.getActivityName(), object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Logged in only when all three values are non-empty. Any single missing value counts as
	 * logged out and triggers the login dispatch.
	 */
	protected boolean isLoggedIn() {
		String uid = LoginInfo.getUserId();
		String token = LoginInfo.getAccessToken();
		String refreshToken = LoginInfo.getRefreshToken();
		return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(refreshToken);
	}

	/**
	 * 打开直播房间
	 */
	protected void openWukongRoom() {
    	// Uses the item's URL as the room id and reports it. It then clears the package's live
    	// flag and marks the live room as entered in FloatPrefs; no screen is started here.
    	if (null == context) {
    		return;
    	}
    	
    	String roomId = currentMenuItem.getUrl();
    	// 统计
    	HashMap<String, String> properties = new HashMap<String, String>();
    	properties.put("from", "GameUnionFloatingIconCallbackImpl");
    	properties.put("roomid", roomId);
    	ActionReporter.report(context, "360sdk_wukong_homepage_show", properties);
		SuspendLogger.log(TAG, "[openWukong] roomId=" + roomId);
		
		FloatPrefs.setLiveFlag(context, currentMenuItem.getPackageName(), false);

		FloatPrefs.setLiveEntered(context, true);
    }
	
	/**
	 * Reports under the same show key as openWukongRoom, with a "wallet" property. Then starts
	 * ContainerActivity inside the host app's own package in a new task, with params
	 * {"function_code":1030 with empty url, app_name and sms} and the orientation flag. Every
	 * failure, including the launch, is caught and printed.
	 */
	protected void openWalletContainer() {
		if (null == context) {
    		SuspendLogger.log(TAG, "ivalided context. ");
    		return;
    	}
		
		// 统计 
		HashMap<String, String> properties = new HashMap<String, String>();
    	properties.put("from", "GameUnionFloatingIconCallbackImpl");
    	properties.put("wallet", "wallet");
    	ActionReporter.report(context, "360sdk_wukong_homepage_show", properties);
    	
    	JSONObject object = null;
    	
		try {
	    	try {
				JSONObject objectTemp = new JSONObject();
				objectTemp.put("function_code", 1030);
				objectTemp.put("url", "");
				objectTemp.put("app_name", "");
				objectTemp.put("sms", "");
				
				object = new JSONObject();
				object.put("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
				object.put("params", objectTemp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
	    	SuspendLogger.log(TAG, "JSON:[" + object.toString() + "]");
			SuspendLogger.log(TAG, " paramJson:[" + object.toString() + "]");
		
			Intent mIntent = new Intent();
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("params", object.toString());
			mIntent.setComponent(new ComponentName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity"));
			context.startActivity(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
