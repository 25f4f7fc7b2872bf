/*
 * Shows the personal horse-lamp banner through HorseLampView and handles its two clicks.
 * showHorselamp builds one map of stat parameters, then on the UI thread installs a listener,
 * shows the lamp and reports the show. Both click handlers report their own stat and end in
 * onHorselampClose, which drops the stored activity and runs any pending task once.
 * checkLoginAndShow uses the activity given to setActivity and, when login data is present, asks
 * IndividualUserHorseLampInfoHelper on a background thread to refresh the user's lamp info.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.horselamp.ui.HorseLampView;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.HashMap;

public class HorseLampDisplayManager {
	/**
	 * Created eagerly, so getInstance always returns the same object with one shared activity,
	 * flag and pending task.
	 */
	private static HorseLampDisplayManager instance = new HorseLampDisplayManager();

	public static HorseLampDisplayManager getInstance() {
		return instance;
	}

	private HorseLampDisplayManager() {
	}

	private Activity activity;
	private boolean lampShowing = false;
	private Runnable pendingTask = null;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 展示跑马灯
	 * 
	 * @param activity
	 *            展示跑马灯的 Activity
	 * @param saveuserHorselamp
	 *            该用户的Horselamp
	 * @param showPart
	 *            展示后是否更新用户跑马灯信息
	 */
	public void showHorselamp(final Activity activity, final IndividualUserHorseLampInfo saveuserHorselamp, final boolean showPart) {
		Logger.debug("IndividualHorselampManager", "showHorseLamp etnry!");
		if (activity == null || saveuserHorselamp == null) {
			return;
		}
		// The map is built once and is final, so the show, url-click and close-click reports all
		// carry the same url, lampid and type. For example, lampId 12 is stored as the string
		// "12".
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("url", saveuserHorselamp.getLampInfo() == null ? null : saveuserHorselamp.getLampInfo().directUrl);
		params.put("lampid", saveuserHorselamp.getLampInfo() == null ? null : String.valueOf(saveuserHorselamp.getLampInfo().lampId));
		params.put("type", "personalboard");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (saveuserHorselamp.getLampInfo() != null) {
					final String url = saveuserHorselamp.getLampInfo().directUrl;
					// The listener is set before show, so even the first click reaches it.
					HorseLampView.getInstance(activity).setListener(new HorseLampView.HorseLampListener() {

						@Override
						public void onUrlClick() {
							StatReporter.report(activity, "360sdk_horselamp_url_click", params);
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("from", "IndividualHorselampManager");
							// A null or empty url is reported as an empty string.
							data.put("url", TextUtils.isEmpty(url) ? "" : url);
							data.put("lampid", String.valueOf(saveuserHorselamp.getLampInfo().lampId));
							// There are three routes. A special url that is in-app returns here
							// without closing the lamp. A special url that is not in-app is not
							// opened and only closes the lamp. Any other url goes to
							// GameUnionPluginHelper first, and BbsHelper opens it when that helper
							// does not take it.
							if (BulletinHelper.isSpecialScheme(url)) {
								if (BulletinHelper.isLampUrl(url)) {
									return;
								}
							} else if (GameUnionHelper.handleUrl(activity, url)) {
								HashMap<String, String> gameUnionStatParams = new HashMap<String, String>();
								gameUnionStatParams.put("url", url);
								gameUnionStatParams.put("from", "IndividualHorselampManager");
								StatReporter.report(activity, "360sdk_support_gameunion_plugin_call", gameUnionStatParams);

							} else {
								Intent i = new Intent();
								// The opened page gets the current orientation as a boolean extra,
								// which is true for landscape.
								i.putExtra("screen_orientation", activity.getResources()
										.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
								BbsLauncher.openUrl(activity, i, url, "huodong");
							}
							// Every route reaches this except the in-app return above, so the lamp
							// closes after the url is handled.
							onHorselampClose();
						}

						@Override
						public void onCloseClick() {
							StatReporter.report(activity, "360sdk_horselamp_close_click", params);
							onHorselampClose();
						}
					});
					// The last argument is the same in-app test that makes the url click return
					// early without closing.
					HorseLampView.getInstance(activity).show(activity, "lamp", saveuserHorselamp.getLampInfo().noticeUrl, saveuserHorselamp.getLampInfo().description,
							BulletinHelper.isLampUrl(url));
					StatReporter.report(activity, "360sdk_horselamp_show", params);
				}
				// Runs even when there is no lamp info, as long as the caller asked for it.
				if (showPart) {
					IndividualUserHorseLampInfoHelper.updateUserHorselampInfo(activity, false);
				}
			}
		});
	}

	/**
	 * 检查是否已登录以及 Activity 是否有效，若是则更新用户跑马灯信息
	 */
	public void checkLoginAndShow() {
		Logger.debug("IndividualHorselampManager", "start entry!");

		Logger.debug("IndividualHorselampManager", "mActivity == null :", activity == null, "or  isFinishing:", activity == null ? true : activity.isFinishing());
		// Returns early so no background refresh starts for an Activity that is missing or
		// finishing.
		if (activity == null || activity.isFinishing()) {
			Logger.debug("IndividualHorselampManager", "mActivity  is not useable. so return.");
			return;
		}
		new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// The field is read again because a close on the UI thread can set it to null
				// between the check above and this background run.
				Activity current = activity;
				if (TextUtils.isEmpty(LoginInfo.getCookie()) || TextUtils.isEmpty(LoginInfo.getQid()) || current == null) {
					Logger.debug("IndividualHorselampManager", "login cookie or id or context empty, return!");
					return null;
				}

				IndividualUserHorseLampInfoHelper.updateUserHorselampInfo(current, true);
				return null;
			}
		}.execute();
	}

	/**
	 * Horselamp 展示时调用，记录展示状态
	 */
	public void onHorselampShow() {
		Logger.debug("IndividualHorselampManager", "onHorselampShow entry!");
		lampShowing = true;
	}

	/**
	 * Horselamp 关闭时调用，清除 Activity 并执行待执行的任务
	 */
	public void onHorselampClose() {
		Logger.debug("IndividualHorselampManager", "onHorselampClose entry!");
		activity = null;
		lampShowing = false;
		// Runs the pending task once and clears it, so repeated closes do not run it again.
		if (pendingTask != null) {
			pendingTask.run();
			pendingTask = null;
		}
	}

	public void close() {
		onHorselampClose();
	}

}
