/*
 * Fetches, caches and rate-limits one user's competition bulletin. updateUserBulletinInfo runs on
 * an AsyncTask: it clears the cached bulletin for the logged-in qid, fetches the server config,
 * builds a picture or text UserBulletinInfo from its activity object, stores it, and, when showNow
 * is set, lets shouldShowBulletin decide whether to display it at once. loadUserBulletinInfo reads
 * that cached entry back. All state lives in one preference store: the serialized info keyed by
 * the bare qid, plus a show count, a window start time and the id of the bulletin that window
 * belongs to, each keyed by a prefix plus the qid. shouldShowBulletin rewrites those counters on
 * every call that returns true, so each such call counts as one display.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.support.utils.HttpUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.File;

import org.json.JSONObject;

/**
 * All members are static and the class keeps no instance state; everything persistent goes through
 * PrefsUtils or files.
 */
@SuppressLint("NewApi")
public class IndividualUserBulletinHelper {

    /**
     * Returns null for an empty qid or when nothing is stored under it; otherwise a new object
     * filled by UserBulletinInfo.loadFromString.
     */
    public static UserBulletinInfo loadUserBulletinInfo(Context context, String qid) {
        Logger.debug("IndividualUserBulletinInfoHelper", "getUserBulletinInfo: ", qid);

        if (TextUtils.isEmpty(qid)) {
            return null;
        }

        // The bare qid is the key for the serialized info; the display counters use prefixed keys
        // in the same store, so removing this entry leaves them in place.
        String str = PrefsUtils.getString(context, qid, "", "qh_individual_user_bulletin_infos");
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        UserBulletinInfo userBulletinInfo = new UserBulletinInfo();
        userBulletinInfo.loadFromString(str);
        return userBulletinInfo;
    }

    /**
     * Returns at once for a null or finishing activity; otherwise schedules the refresh on a
     * background AsyncTask and returns without waiting, so callers see the result only through
     * later loads or the display step.
     */
    @SuppressWarnings("unchecked")
    public static void updateUserBulletinInfo(final Activity activity, final boolean showNow) {
        Logger.debug("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo entry!");
        if (null == activity || activity.isFinishing()) {
            Logger.debug("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo  param context is empty,so return!");
            return;
        }
        @SuppressLint("NewApi")
        AsyncTask<Void, Long, String> task = new AsyncTask<Void, Long, String>() {
            protected String runUpdateInBackground(Void... params) {
                // Checked again because the activity may have started finishing between scheduling
                // and running the task.
                if (null == activity || activity.isFinishing()) {
                    Logger.debug("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo  param context is empty,so return!");
                    return "";
                }
                // Storage, download and network calls use the application context; the activity
                // itself is kept for the display step.
                Context applicationContext = activity.getApplicationContext();

                String qid = LoginInfo.getQid();
                if (TextUtils.isEmpty(qid)) {
                    Logger.debug("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo qid is empty return!");
                    return null;
                }

                // clear old first
                clearUserBulletinInfo(applicationContext, qid);

                String loginCookie = LoginInfo.getLoginCookie();
                if (TextUtils.isEmpty(loginCookie)) {
                    Logger.debug("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo login cookie empty return!");
                    return null;
                }

                // Blocking call, run on the task's background thread; if the reply cannot be read,
                // the calls below throw and the catch turns the whole update into a logged no-op.
                JSONObject jo = BulletinTasks.fetchBulletinInfoSync(applicationContext);
                Logger.debug("IndividualUserBulletinInfoHelper", "server ret jo: ", jo);

                try {
                    // A missing errno defaults to -1, so only an explicit 0 counts as success.
                    int errno = jo.optInt("errno", -1);
                    if (0 != errno) {
                        return null;
                    } 

                    // has content
                    JSONObject joData = jo.getJSONObject("data");
                    // we need this activity info
                    JSONObject joActivity = joData.getJSONObject("activity");

                    // A false or absent qids flag means this user gets no bulletin; nothing is
                    // stored and the earlier clear stands.
                    boolean qids = joActivity.optBoolean("qids", false);
                    if (!qids) {
                        return null;
                    }

                    String dirUrl = joActivity.optString("direct_url", "");
                    // showtimes becomes the per-24-hour display limit checked in
                    // shouldShowBulletin; a missing value gives 0.
                    int showTimesPerDay = joActivity.optInt("showtimes", 0);
                    String type = joActivity.getString("type");
                    int id = joActivity.optInt("id", 0);
                    // Defaults to true: an absent showbutton reads as 1, and only another explicit
                    // value turns it off.
                    boolean showbutton = (1 == joActivity.optInt("showbutton", 1));

                    UserBulletinInfo info = null;

                    // Only match and normal are handled; any other type leaves info null, so
                    // nothing is saved or shown.
                    if ("match".equals(type)) {
                        // this is match info
                        // image
                        boolean isShow = (joActivity.optInt("showshare", 0) == 1);
                        String bgUrl = joActivity.getString("background");
                        // The destination name is reserved before the download, but both are
                        // checked only afterwards; a failed download or no free file name ends the
                        // update with nothing saved.
                        String destPicFilePath = createBulletinFilePath(applicationContext, qid);
                        File file = HttpUtils.downloadFile(applicationContext, bgUrl, false);
                        String tmpPicFilePath = HttpUtils.getFilePath(file);
                        if (TextUtils.isEmpty(tmpPicFilePath)) {
                            // download failed
                            return null;
                        }
                        // With both paths known, the download is copied into the app files
                        // directory, and the stored info points at that copy, which
                        // clearUserBulletinInfo deletes on the next refresh.
                        if (TextUtils.isEmpty(destPicFilePath)) {
                            return null;
                        }

                        // put image into our files dir
                        FileUtils.copyFile(new File(tmpPicFilePath), new File(destPicFilePath));

                        // build bulletin info
                        info = UserBulletinInfo.createPictureBulletinInfo(qid, destPicFilePath, dirUrl, isShow, showTimesPerDay,  showbutton, id);

                    } else if ("normal".equals(type)){
                        // this is normal info
                        String title = joActivity.getString("title");
                        String desc = joActivity.getString("description");

                        // getString already throws for a missing key; this check also rejects keys
                        // present with empty values.
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc)) {
                            return null;
                        }

                        info = UserBulletinInfo.createTextBulletinInfo(qid, title, desc, dirUrl, showTimesPerDay, id);
                    }
                    // Saving happens whether or not showNow is set, so a later
                    // loadUserBulletinInfo finds the bulletin.
                    if (null != info) {
                        // save it
                        saveUserBulletinInfo(applicationContext, info);

                        if (showNow && null != activity) {
                            // The activity serves as the context here; when the check returns true
                            // it has already counted this display.
                            boolean canShow = shouldShowBulletin(activity, qid, info.getDisplayPerDay(), info.getActivityId());
                            // decide show
                            if (canShow) {
                                // need show
                                BulletinDisplayManager.getInstance().showBulletin(activity, info, false);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // JSON, download and copy errors all land here and are only logged; the task
                    // returns null either way.
                    e.printStackTrace();
                    Logger.error("IndividualUserBulletinInfoHelper", "parse server ret error: ", e);
                }
                return null;
            }

            @Override
            protected String doInBackground(Void... params) {
                // doInBackground only forwards to runUpdateInBackground, where every check and
                // early return lives.
                return runUpdateInBackground(params);
            }
        };
        task.execute();
    }

    /**
     * Start of the current 24-hour counting window, in epoch milliseconds from
     * System.currentTimeMillis.
     */
    private static void saveShowCountTimestamp(Context context, String qid, long ts) {
        PrefsUtils.putLong(context, SHOW_COUNT_TS_KEY_PREFIX + qid, ts, "qh_individual_user_bulletin_infos");
    }

    private static void saveShowTimes(Context context, String qid, long times) {
        PrefsUtils.putLong(context, SHOW_TIMES_KEY_PREFIX + qid, times, "qh_individual_user_bulletin_infos");
    }

    private static void saveUsingBulletinId(Context context, String qid, int id) {
        PrefsUtils.putInt(context, HORSELAMP_USING_ID_KEY_PREFIX + qid, id, "qh_individual_user_bulletin_infos");
    }

    /**
     * Decides and records one display. A different stored id, a zero count or no window start
     * opens a new window (count 1, now, this id) and returns true without consulting the limit.
     * With the same id, a window older than 24 hours restarts the same way; inside it, the call
     * shows only while count < showTimesPerDay and then increments. Example, limit 3: calls at 0
     * h, 1 h, 2 h store counts 1, 2, 3 and return true; at 3 h, 3 < 3 fails and it returns false;
     * at 25 h the window restarts at 1.
     */
    public static boolean shouldShowBulletin(Context context, String qid, long showTimesPerDay, int currBulletinId) {
        Logger.debug("IndividualUserBulletinInfoHelper", "shouldShowBulletin, qid: ", qid, " showTimesPerDay: ", showTimesPerDay);
        boolean canShow = false;
        long showTime = getShowTimes(context, qid);
        long beginTs = getShowCountTimestamp(context, qid);
        int lastid = getUsingBulletinId(context, qid);
        boolean isSame = (lastid == currBulletinId);

        Logger.debug("IndividualUserBulletinInfoHelper", "showTime: ", showTime,
                " being ts: ", beginTs, " CurrbulletinId:", currBulletinId,
                " lastBulletinId:", lastid," isSame:" + isSame);
        // if not first time, check times and timeline
        if ((!isSame) || (0L == showTime) || (beginTs <= 0L)) {
            // first time, can show
            canShow = true;
            Logger.debug("IndividualUserBulletinInfoHelper", "can show bulletin, first time");
            // A new bulletin id also lands here, so a different bulletin never inherits the
            // previous bulletin's count.
            saveShowCountTimestamp(context, qid, System.currentTimeMillis());
            saveShowTimes(context, qid, 1L);
            saveUsingBulletinId(context, qid, currBulletinId);
        } else {
            long delta = System.currentTimeMillis() - beginTs;
            Logger.debug("IndividualUserBulletinInfoHelper", "delta = ", delta);
            // 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in an int; the comparison is
            // strictly greater, so exactly 24 hours still counts as inside the window.
            if (delta > (1000 * 60 * 60 * 24)) {
                // that's right, begin over again
                canShow = true;
                // restart again
                Logger.debug("IndividualUserBulletinInfoHelper", "can show, out of timeline, recount!");
                saveShowCountTimestamp(context, qid, System.currentTimeMillis());
                saveShowTimes(context, qid, 1L);
                saveUsingBulletinId(context, qid, currBulletinId);
            } else {
                // check times
                if (showTime < showTimesPerDay) {
                    Logger.debug("IndividualUserBulletinInfoHelper", "can show, not touch the max num yet.");
                    // not touch the max yet, inc it
                    saveShowTimes(context, qid, (showTime + 1));
                    canShow = true;
                } else {
                    canShow = false;
                    Logger.debug("IndividualUserBulletinInfoHelper", "can not show!");
                }
            }
        }
        return canShow;
    }

	/**
	 * Name of the single preference store shared by the serialized info and all display counters
	 * of this helper.
	 */
	private final static String USER_BULLETIN_INFO_KEY = "qh_individual_user_bulletin_infos";

    /**
     * Silently skips a null info, one without a qid, or one that serializes to an empty string;
     * the entry is keyed by the info's own qid.
     */
    private static void saveUserBulletinInfo(Context context, UserBulletinInfo userBulletinInfo) {
        Logger.debug("IndividualUserBulletinInfoHelper", "saveUserBulletinInfo: ", userBulletinInfo);
        if (null == userBulletinInfo) {
            return;
        }

        String qid = userBulletinInfo.getQid();
        if (TextUtils.isEmpty(qid)) {
            Logger.debug("IndividualUserBulletinInfoHelper", "saveUserBulletinInfo info qid is empty return!");
            return;
        }

        String infoStr = userBulletinInfo.saveToString();
        if (TextUtils.isEmpty(infoStr)) {
            Logger.debug("IndividualUserBulletinInfoHelper", "saveUserBulletinInfo info saved string is empty return!");
            return;
        }
        PrefsUtils.putString(context, qid, infoStr, USER_BULLETIN_INFO_KEY);
    }

	/**
	 * Each prefix is joined with the qid, so every user has separate counters in the shared store.
	 */
	private final static String SHOW_COUNT_TS_KEY_PREFIX = "bulletin_show_count_ts_";

	private final static String SHOW_TIMES_KEY_PREFIX = "bulletin_show_times_";

	/**
	 * Holds the id of the bulletin the current window belongs to; the horse-lamp helper has a
	 * constant of the same name with a different value and store.
	 */
	private final static String HORSELAMP_USING_ID_KEY_PREFIX = "bulletin_show_using_id_";

	/**
	 * Returns 0 when nothing is stored, the same value a bulletin without an id receives.
	 */
	public static int getUsingBulletinId(Context mContext, String qid) {
		return PrefsUtils.getInt(mContext, (HORSELAMP_USING_ID_KEY_PREFIX + qid),
				0, USER_BULLETIN_INFO_KEY);
	}

	/**
	 * Loads the stored info only to find its picture path, deletes that file if one is set, then
	 * removes the entry; the display counters stay, so a refreshed bulletin with the same id keeps
	 * its daily count.
	 */
	private static void clearUserBulletinInfo(Context context, String qid) {
		UserBulletinInfo bulletinInfo = loadUserBulletinInfo(context, qid);
		if (null == bulletinInfo) {
			return;
		}
		if (null != bulletinInfo.getPictureBulletinInfo()) {
			String pic = bulletinInfo.getPictureBulletinInfo().picturePath;
			if (!TextUtils.isEmpty(pic)) {
				FileUtils.deleteFile(pic);
			}
		}
		PrefsUtils.remove(context, qid, USER_BULLETIN_INFO_KEY);
	}

    /**
     * Builds files/qh_<qid>_<millis> in the app files directory and accepts the first name that
     * does not exist yet, trying up to 10 times; returns null if all ten tries exist or an error
     * is thrown.
     */
    private static String createBulletinFilePath(Context context, String qid) {
        Logger.debug("IndividualUserBulletinInfoHelper", "createFilePathForQid : ", qid);
        String res = null;
        try {
            // create dir first
            String dirPath = context.getFilesDir().getAbsolutePath();

            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            Logger.debug("IndividualUserBulletinInfoHelper", "createFilePathForQid dir: ", dirPath);

            // create pic file
            for (int i = 0; i < 10; i++) {
                res = dirPath +
                        File.separator +
                        "qh_" +
                        qid +
                        "_" + System.currentTimeMillis();
                File fileCheck = new File(res);
                if (!fileCheck.exists()) {
                    break;
                } else {
                    res = null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("IndividualUserBulletinInfoHelper", "createFilePathForQid error: ", e);
        }
        Logger.debug("IndividualUserBulletinInfoHelper", "createFilePathForQid ret: ", res);
        return res;
    }

	/**
	 * Returns 0 when nothing is stored, which shouldShowBulletin treats as no window started.
	 */
	private static long getShowCountTimestamp(Context context, String qid) {
		return PrefsUtils.getLong(context, (SHOW_COUNT_TS_KEY_PREFIX + qid), 0L,
				USER_BULLETIN_INFO_KEY);
	}

	/**
	 * Returns 0 when nothing is stored, which forces shouldShowBulletin into its new-window
	 * branch.
	 */
	private static long getShowTimes(Context context, String qid) {
		return PrefsUtils.getLong(context, (SHOW_TIMES_KEY_PREFIX + qid), 0L,
				USER_BULLETIN_INFO_KEY);
	}
}
