/*
 * Fetches, caches and rate-limits one user's horse-lamp notice, in the same shape as the bulletin
 * helper but with its own preference store and keys. updateUserHorselampInfo runs on an AsyncTask:
 * it clears the cached entry for the logged-in qid, fetches the server config, picks the first
 * lamp entry flagged qids, stores it as an IndividualUserHorseLampInfo and, when showNow is set,
 * asks shouldShowHorselamp whether to display it. The store keeps the serialized info under the
 * bare qid and, under prefixed qid keys, a show count, a window start time and the lamp id that
 * window belongs to. shouldShowHorselamp rewrites those counters whenever it returns true.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IndividualUserHorseLampInfoHelper {

    /**
     * Returns null for an empty qid or a missing entry; otherwise the result of loadFromString,
     * whose lamp may be null if the string does not parse.
     */
    public static IndividualUserHorseLampInfo loadUserHorseLampInfo(Context context, String qid) {
        Logger.debug("IndividualUserHorseLampInfoHelper", "getUserHorseLampInfo: ", qid);

        if (TextUtils.isEmpty(qid)) {
            return null;
        }

        String str = PrefsUtils.getString(context, qid, "", "qh_individual_user_lamp_infos");
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        IndividualUserHorseLampInfo userLampInfo = new IndividualUserHorseLampInfo();
        userLampInfo.loadFromString(str);
        return userLampInfo;
    }

    /**
     * Returns at once for a null or finishing activity; otherwise schedules the refresh on a
     * background AsyncTask and returns without waiting.
     */
    @SuppressWarnings("unchecked")
    public static void updateUserHorselampInfo(final Activity activity, final boolean showNow) {
        Logger.debug("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo entry!");
        if (null == activity || activity.isFinishing()) {
            Logger.debug("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo  activity param is empty!");
            return;
        }
        @SuppressLint("NewApi")
        AsyncTask<Void, Long, String> task = new AsyncTask<Void, Long, String>() {
            protected String runUpdateInBackground(Void... params) {
                // Checked again because the activity may have started finishing before the task
                // ran.
                if (null == activity || activity.isFinishing()) {
                    Logger.debug("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo  activity param is empty!");
                    return "";
                }
                Context applicationContext = activity.getApplicationContext();

                String qid = LoginInfo.getQid();
                if (TextUtils.isEmpty(qid)) {
                    Logger.debug("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo qid is empty return!");
                    return null;
                }

                // clear old first
                clearUserHorselampInfo(applicationContext, qid);

                // The cached entry has already been removed, so this and every later early return
                // leave the user with no stored lamp.
                String loginCookie = LoginInfo.getLoginCookie();
                if (TextUtils.isEmpty(loginCookie)) {
                    Logger.debug("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo login cookie empty return!");
                    return null;
                }

                // Same blocking fetch the bulletin helper uses; this helper reads data.lamp from
                // the reply, where that one reads data.activity.
                JSONObject jo = BulletinTasks.fetchBulletinInfoSync(applicationContext);
                Logger.debug("IndividualUserHorseLampInfoHelper", "server ret jo: ", jo);

                try {
                    // A missing errno defaults to -1, so only an explicit 0 counts as success.
                    int errno = jo.optInt("errno", -1);
                    if (0 != errno) {
                        return null;
                    }

                    // has content
                    JSONObject joData = jo.getJSONObject("data");

                    // we need this horselamp info
                    JSONArray lampConfig = joData.getJSONArray("lamp");
                    // Keeps the first element whose qids is true. If none matches, lampItem ends
                    // as the last element checked, or stays empty for an empty array, and the qids
                    // check below rejects it. Example: [{qids:false}, {qids:true, id:7},
                    // {qids:true, id:8}] picks id 7. A non-object element makes the cast throw,
                    // which the catch logs.
                    JSONObject lampItem = new JSONObject();
                    for (int i = 0; i < lampConfig.length(); i++) {
                        lampItem = (JSONObject) lampConfig.get(i);
                        if (lampItem.optBoolean("qids", false)) {
                            break;
                        }
                    }
                    boolean qids = lampItem.optBoolean("qids", false);
                    if (!qids) {
                        return null;
                    }
                    String dirUrl = lampItem.optString("direct_url", "");
                    int id = lampItem.optInt("id", 0);
                    // showtimes becomes displayPerDay, the per-24-hour limit passed to
                    // shouldShowHorselamp; missing gives 0.
                    int showTimesPerDay = lampItem.optInt("showtimes", 0);
                    String type = lampItem.getString("type");
                    boolean showbutton = (1 == lampItem.optInt("showbutton", 1));

                    IndividualUserHorseLampInfo info = null;

                    // Only type "lamp" builds info; any other type ends the update with nothing
                    // saved.
                    if ("lamp".equals(type)) {
                        // this is lamp
                        String title = lampItem.getString("title");
                        String desc = lampItem.getString("description");
                        // The background field is kept as the notice URL; an empty title is
                        // accepted, but an empty description ends the update.
                        String noticeUrl = lampItem.getString("background");
                        if (TextUtils.isEmpty(desc)) {
                            return null;
                        }

                        info = IndividualUserHorseLampInfo.createTextLampInfo(qid, title, desc, dirUrl,
                                showTimesPerDay, noticeUrl, id);
                    }
                    // Saving happens before and regardless of the display decision, so a later
                    // loadUserHorseLampInfo finds the lamp.
                    if (null != info) {
                        // save it
                        saveUserHorselampInfo(applicationContext, info);

                        if (showNow && null != activity) {
                            // The counters go through the application context; a true result has
                            // already counted this display.
                            boolean canShow = shouldShowHorselamp(applicationContext, qid,
                                    info.getDisplayPerDay(), info.getLampId());
                            // decide show
                            if (canShow) {
                                // need show
                                HorseLampDisplayManager.getInstance().showHorselamp(activity, info, false);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // JSON errors and failed casts all land here and are only logged; the task
                    // returns null either way.
                    e.printStackTrace();
                    Logger.error("IndividualUserHorseLampInfoHelper", "parse server ret error: ", e);
                }
                return null;
            }

            @Override
            protected String doInBackground(Void... params) {
                return runUpdateInBackground(params);
            }
        };
        task.execute();
    }


    /**
     * Store name used for both the serialized lamp info and its display counters.
     */
    private final static String USER_HORSELAMP_INFO_KEY = "qh_individual_user_lamp_infos";

    /**
     * Each prefix is joined with the qid, so every user has separate counters.
     */
    private final static String HORSELAMP_SHOW_COUNT_TS_KEY_PREFIX = "horselamp_show_count_ts_";
    private final static String HORSELAMP_SHOW_TIMES_KEY_PREFIX = "horselamp_show_times_";
    private final static String HORSELAMP_USING_ID_KEY_PREFIX = "horselamp_using_id_";

    /**
     * Records which lamp id the current counting window belongs to; a different id on the next
     * check restarts the window.
     */
    public static void saveUsingLampId(Context context, String qid, int id) {
        PrefsUtils.putInt(context, HORSELAMP_USING_ID_KEY_PREFIX + qid, id, USER_HORSELAMP_INFO_KEY);
    }

    private static void saveShowTimes(Context context, String qid, long times) {
        PrefsUtils.putLong(context, HORSELAMP_SHOW_TIMES_KEY_PREFIX + qid, times, USER_HORSELAMP_INFO_KEY);
    }

    /**
     * Returns true and opens a new window (count 1, now, this id) when the stored id differs, the
     * count is 0 or no start time is stored, without consulting the limit. With the same id, a
     * window older than 24 hours restarts the same way; inside it, the call shows only while count
     * < showTimesPerDay and increments. Example, limit 2, same id: the first two calls in a day
     * store counts 1 and 2 and return true, the third returns false, and a new lamp id at any
     * point restarts at 1.
     */
    public static boolean shouldShowHorselamp(Context context, String qid, long showTimesPerDay, int currLampId) {
        Logger.debug("IndividualUserHorseLampInfoHelper", "shouldShowHorselamp, qid: ", qid, " showTimesPerDay: ", showTimesPerDay);
        boolean canShow = false;
        long showTime = getShowTimes(context, qid);
        long beginTs = getShowCountTimestamp(context, qid);
        int lastid = getUsingLampId(context, qid);
        boolean isSame = (lastid == currLampId);

        Logger.debug("IndividualUserHorseLampInfoHelper", "showTime: ", showTime,
                " being ts: ", beginTs, " CurrlampId:", currLampId,
                " lastLampId:", lastid, " isSame:" + isSame);
        // if not first time, check times and timeline
        if ((!isSame) || (0L == showTime) || (beginTs <= 0L)) {
            // first time, can show
            canShow = true;
            Logger.debug("IndividualUserHorseLampInfoHelper", "can show bulletin, first time");
            saveShowCountTimestamp(context, qid, System.currentTimeMillis());
            saveShowTimes(context, qid, 1L);
            saveUsingLampId(context, qid, currLampId);
        } else {
            long delta = System.currentTimeMillis() - beginTs;
            Logger.debug("IndividualUserHorseLampInfoHelper", "delta = ", delta);

            // 1000 * 60 * 60 * 24 is 86,400,000 ms and fits in an int; exactly 24 hours still
            // counts as inside the window.
            if (delta > (1000 * 60 * 60 * 24)) {
                // that's right, begin over again
                canShow = true;
                // restart again
                Logger.debug("IndividualUserHorseLampInfoHelper", "can show, out of timeline, recount!");
                saveShowCountTimestamp(context, qid, System.currentTimeMillis());
                saveShowTimes(context, qid, 1L);
                saveUsingLampId(context, qid, currLampId);
            } else {
                // check times
                if (showTime < showTimesPerDay) {
                    Logger.debug("IndividualUserHorseLampInfoHelper", "can show, not touch the max num yet.");
                    // not touch the max yet, inc it
                    saveShowTimes(context, qid, (showTime + 1));
                    canShow = true;
                } else {
                    canShow = false;
                    Logger.debug("IndividualUserHorseLampInfoHelper", "can not show!");
                }
            }
        }
        return canShow;
    }

    /**
     * Returns 0 when nothing is stored.
     */
    public static int getUsingLampId(Context mContext, String qid) {
        return PrefsUtils.getInt(mContext, (HORSELAMP_USING_ID_KEY_PREFIX + qid), 0,
                USER_HORSELAMP_INFO_KEY);
    }

    /**
     * Silently skips a null info, one without a qid, or one that serializes to an empty string;
     * the entry is keyed by the info's own qid.
     */
    private static void saveUserHorselampInfo(Context context, IndividualUserHorseLampInfo userLampInfo) {
        Logger.debug("IndividualUserHorseLampInfoHelper", "saveUserHorselampInfo: ", userLampInfo);
        if (null == userLampInfo) {
            return;
        }

        String qid = userLampInfo.getQid();
        if (TextUtils.isEmpty(qid)) {
            Logger.debug("IndividualUserHorseLampInfoHelper", "saveUserHorselampInfo info qid is empty return!");
            return;
        }

        String infoStr = userLampInfo.saveToString();
        if (TextUtils.isEmpty(infoStr)) {
            Logger.debug("IndividualUserHorseLampInfoHelper", "saveUserHorselampInfo info saved string is empty return!");
            return;
        }
        PrefsUtils.putString(context, qid, infoStr, USER_HORSELAMP_INFO_KEY);
    }

    private static void saveShowCountTimestamp(Context context, String qid, long ts) {
        PrefsUtils.putLong(context, HORSELAMP_SHOW_COUNT_TS_KEY_PREFIX + qid, ts, USER_HORSELAMP_INFO_KEY);
    }

    /**
     * There is no file to delete for a lamp; the load only confirms an entry exists before
     * removing it. Counters stay, so a refreshed lamp with the same id keeps its daily count.
     */
    private static void clearUserHorselampInfo(Context context, String qid) {
        IndividualUserHorseLampInfo bulletinInfo = loadUserHorseLampInfo(context, qid);
        if (null == bulletinInfo) {
            return;
        }
        PrefsUtils.remove(context, qid, USER_HORSELAMP_INFO_KEY);
    }

    /**
     * Returns 0 when nothing is stored, which shouldShowHorselamp treats as no window started.
     */
    private static long getShowCountTimestamp(Context context, String qid) {
        return PrefsUtils.getLong(context, (HORSELAMP_SHOW_COUNT_TS_KEY_PREFIX + qid), 0L,
                USER_HORSELAMP_INFO_KEY);
    }

    /**
     * Returns 0 when nothing is stored, which forces shouldShowHorselamp into its new-window
     * branch.
     */
    private static long getShowTimes(Context context, String qid) {
        return PrefsUtils.getLong(context, (HORSELAMP_SHOW_TIMES_KEY_PREFIX + qid), 0L,
                USER_HORSELAMP_INFO_KEY);
    }
}
