/*
 * Shows one user's bulletin and tracks whether a bulletin is on screen. showBulletin moves to the
 * UI thread and prefers the text form, shown through PlanningManager, over the picture form, which
 * is started as its own Activity from an Intent the picture info builds. checkLoginAndShow uses
 * the activity stored by setActivity and hands the refresh of the user's bulletin info to
 * IndividualUserBulletinHelper on a background thread. The single instance holds the activity, a
 * showing flag and a pending task, and onBulletinClose clears the first two and runs the task
 * once.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class BulletinDisplayManager {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares one activity, flag and pending task.
	 */
	private static BulletinDisplayManager instance = new BulletinDisplayManager();

	public static BulletinDisplayManager getInstance() {
		return instance;
	}

	private BulletinDisplayManager() {
	}

	private Activity activity;
	private boolean bulletinShowing = false;
	private Runnable pendingTask = null;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 展示公告，可能展示的是 PlanningView 或者图片公告
	 * 
	 * @param activity
	 *            展示公告的 Activity
	 * @param userInfo
	 *            该用户的公告信息
	 * @param doUploadDisplayLog
	 *            展示后是否更新用户公告信息
	 */
	public void showBulletin(final Activity activity, final UserBulletinInfo userInfo, final boolean doUploadDisplayLog) {
		Logger.debug("IndividualBulletinManager", "showBulletin etnry!");
		if (activity == null || userInfo == null) {
			Logger.debug("IndividualBulletinManager", "showBulletin  activity is null:" + (activity == null) + "   --info  is null:" + (userInfo == null) + "!");
			return;
		}

		// Everything below touches views or starts an Activity, so it runs on the UI thread even
		// when showBulletin is called from a background task.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.debug("IndividualBulletinManager", "showBulletin    info.getTextBulletinInfo()=" + userInfo.getTextBulletinInfo() + "!");
				Logger.debug("IndividualBulletinManager", "showBulletin    info.getPictureBulletinInfo()=" + userInfo.getPictureBulletinInfo() + "!");
				// 使用文本模板的公告
				if (userInfo.getTextBulletinInfo() != null) {
					Logger.debug("IndividualBulletinManager", "showBulletin   PlanningManager.getInstance   showPlanningViewIgnoreDisplayCount !");
					PlanningManager.getInstance(activity)
							.showPlanningViewIgnoreDisplayCount(userInfo.getTextBulletinInfo().directUrl, userInfo.getTextBulletinInfo().title, userInfo.getTextBulletinInfo().description,
									userInfo.getTextBulletinInfo().activityId, activity);

				} else if (userInfo.getPictureBulletinInfo() != null) {
					// 使用图片模板的公告
					Logger.debug("IndividualBulletinManager", "showBulletin   info.getPictureBulletinInfo() != null !");
					// The picture screen is given the current orientation, so a landscape game
					// gets a landscape picture screen.
					boolean isLandscape = activity.getResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
					Intent intent = userInfo.getPictureBulletinInfo().createShowPictureIntent(isLandscape);
					NetworkUtil.launch(activity, intent, null);
				}
				if (doUploadDisplayLog) {
					IndividualUserBulletinHelper.updateUserBulletinInfo(activity, false);
				}
			}
		});
	}

	/**
	 * 检查是否已登录以及 Activity 是否有效，若是则更新用户公告信息
	 */
	public void checkLoginAndShow() {
		Logger.debug("IndividualBulletinManager", "start entry!");

		Logger.debug("IndividualBulletinManager", "mActivity == null :", activity == null, "or  isFinishing:", activity == null ? true : activity.isFinishing());
		// Returns early so no background work starts for an Activity that is missing or already
		// finishing.
		if (activity == null || activity.isFinishing()) {
			Logger.debug("IndividualBulletinManager", "mActivity  is not useable. so return.");
			return;
		}
		new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// The field is read again here because onBulletinClose may have set it to null
				// after the check above. Without both a cookie and a qid, the helper is not
				// called.
				Activity current = activity;
				if (TextUtils.isEmpty(LoginInfo.getCookie()) || TextUtils.isEmpty(LoginInfo.getQid()) || current == null) {
					Logger.debug("IndividualBulletinManager", "login cookie or id empty, return!");
					return null;
				}

				IndividualUserBulletinHelper.updateUserBulletinInfo(current, true);
				return null;
			}
		}.execute();
	}

	/**
	 * 公告展示时调用，记录展示状态
	 */
	public void onBulletinShow() {
		Logger.debug("IndividualBulletinManager", "onBulletinShow entry!");
		bulletinShowing = true;
	}

	public void close() {
		onBulletinClose();
	}

	/**
	 * 公告关闭时调用，清除 Activity 并执行待执行的任务
	 */
	public void onBulletinClose() {
		Logger.debug("IndividualBulletinManager", "onBulletinClose entry!");
		// Dropping the activity makes later checkLoginAndShow calls return at once until
		// setActivity is called again.
		activity = null;
		bulletinShowing = false;
		if (pendingTask != null) {
			// The task runs once and is then cleared, so a second close does not repeat it.
			pendingTask.run();
			pendingTask = null;
		}
	}
}
