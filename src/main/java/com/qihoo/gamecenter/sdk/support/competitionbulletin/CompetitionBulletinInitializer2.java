/*
 * Decides whether to show a promotional bulletin when the SDK starts and again after login, and
 * launches it. init and afterLogin each start a fetch; onBulletinInfoFetched reads the reply and
 * picks a path by type. For "match" it downloads a picture, then onBulletinPicDownloaded waits for
 * or skips login before showBulletin launches an intent. For "normal" it hands a title and
 * description to PlanningManager. A timer marks the fetch as timed out. Clearing activity through
 * finishTask is how every later step learns to stop. A per-day show count kept in SharedPrefs
 * limits how often the bulletin appears.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.SharedPrefs;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class CompetitionBulletinInitializer2 {
    /**
     * Created eagerly in the static block below, so every caller shares these fields. A run
     * started by init can therefore be continued by afterLogin.
     */
    private static CompetitionBulletinInitializer2 instance;
    /**
     * Non-null only while a bulletin run is live. finishTask sets it to null, which makes
     * showBulletin refund its slot and afterLogin skip "match" bulletins.
     */
    private Activity activity;
    private Context context;

    private String directUrl, type;
    private boolean needLogin, showShare, showButton;
    private int maxShowTimes;
    private String description, title;

    static {
        instance = new CompetitionBulletinInitializer2();
    }

    public static CompetitionBulletinInitializer2 getInstance() {
        return instance;
    }

    /**
     * Launches the bulletin screen only if the run is still live and the fetch has not timed out.
     * Otherwise it refunds the slot that shouldShowBulletin already counted.
     */
    private void showBulletin(String pic, String url) {
        Logger.debug("OldCompetitionBulletinInitializer", "startShowBulletin entry! pic = ", pic, " url = ", url);
        if (this.activity == null) {
            Logger.debug("OldCompetitionBulletinInitializer", "activity null, return");
            decreaseShowTimes();
        } else if (this.fetchTimedOut) {
            Logger.debug("OldCompetitionBulletinInitializer", "startShowBulletin fetch info timeout return");
            decreaseShowTimes();
        } else {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2072);
            intent.putExtra("pic_path", pic);
            intent.putExtra("have_detail_button", this.showButton);
            intent.putExtra("url", url);
            intent.putExtra("activityid", this.activityId);
            intent.putExtra("hide_bottom_bar", !this.showShare);
            intent.putExtra("is_in_sdk_call", true);
            // This flag is true only in landscape.
            intent.putExtra("screen_orientation", this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            NetworkUtil.launch(this.activity, intent, null);
            // Before login the run stays open so that afterLogin can still act on it; after a
            // successful login it ends.
            if (this.loginOk) {
                finishTask();
            }
        }
    }

    /**
     * Runs when BulletinTasks.fetchInfo replies. A reply that arrives after the fetch timer fired
     * is ignored. A null reply is also ignored and leaves the run open.
     */
    private void onBulletinInfoFetched(JSONObject info) {
        Logger.debug("OldCompetitionBulletinInitializer", "onBulletinInfoFetched entry! info = ", info);
        if (this.fetchTimedOut) {
            Logger.debug("OldCompetitionBulletinInitializer", "onBulletinInfoFetched fetch info timeout return");
            return;
        }
        if (info != null) {
            boolean slotCounted = false;
            try {
                // A missing "errno" defaults to -1, so it counts as failure just like a non-zero
                // code.
                int errno = info.optInt("errno", -1);
                if (errno != 0) {
                    finishTask();
                    return;
                }
                JSONObject activityInfo = info.getJSONObject("data").getJSONObject("activity");
                int timeoutSeconds = activityInfo.optInt("timeout", -1);
                if (timeoutSeconds > 0) {
                    // The server gives the timeout in seconds and it is stored in milliseconds, so
                    // 15 becomes 15000. It takes effect from the next fetchBulletinInfo, which
                    // reads it for both timeouts.
                    SharedPrefs.putInt(this.context, "competition_bulletin_timeout", timeoutSeconds * 1000);
                }
                if (activityInfo.optBoolean("qids", false)) {
                    finishTask();
                    return;
                }
                this.directUrl = activityInfo.optString("direct_url", "");
                this.activityId = activityInfo.optInt("id", 0);
                // A direct URL with a special scheme that is not internal ends the run without
                // showing anything.
                if (BulletinHelper.isSpecialScheme(this.directUrl) && !BulletinHelper.isInternalUrl(this.directUrl)) {
                    finishTask();
                    return;
                }
                this.maxShowTimes = activityInfo.optInt("showtimes", 0);
                this.needLogin = activityInfo.optInt("needlogin", 0) == 1;
                this.type = activityInfo.getString("type");
                this.showShare = activityInfo.optInt("showshare", 0) == 1;
                this.showButton = activityInfo.optInt("showbutton", 1) == 1;
                if ("match".equalsIgnoreCase(this.type)) {
                    // Skipped only when the bulletin does not need login but the user is already
                    // logged in. For example, needLogin false with loginOk true ends the run.
                    // Before login, loginOk is false, so this check always passes.
                    if (this.needLogin || !this.loginOk) {
                        // shouldShowBulletin counts the show in advance. Each later early exit
                        // calls decreaseShowTimes to give the slot back.
                        if (shouldShowBulletin()) {
                            slotCounted = true;
                            String background = activityInfo.getString("background");
                            // getJSONObject throws if "ext" is missing. The catch block below then
                            // logs the error, gives the slot back and the bulletin is dropped.
                            activityInfo.getJSONObject("ext");
                            if (TextUtils.isEmpty(background)) {
                                Logger.debug("OldCompetitionBulletinInitializer", "important msg  is null, [background] in interface should not null.");
                                decreaseShowTimes();
                                if (this.loginOk) {
                                    finishTask();
                                    return;
                                }
                                return;
                            }
                            BulletinTasks.fetchUserInfo(this.context, false, background, new BulletinTasks.ResultCallback() {
                                @Override
                                public void onResult(JSONObject jo) {
                                    CompetitionBulletinInitializer2.this.onBulletinPicDownloaded(jo);
                                }
                            });
                            return;
                        }
                        finishTask();
                        return;
                    }
                    finishTask();
                    Logger.debug("OldCompetitionBulletinInitializer", "mBulletinShowNeedLogin", Boolean.valueOf(this.needLogin), "mIsLoginOK", Boolean.valueOf(this.loginOk), "  login state is not match,so do not show!!!! ");
                    return;
                } else if ("normal".equalsIgnoreCase(this.type)) {
                    // Marking the run ready right away stops the fetch timer from flagging a
                    // timeout for "normal" bulletins.
                    this.bulletinReady = true;
                    this.title = activityInfo.getString("title");
                    this.description = activityInfo.getString("description");
                    // Forced to true, so afterLogin refetches a "normal" bulletin only after a
                    // successful login.
                    this.needLogin = true;
                    if (!TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(this.description)) {
                        // Before login the method returns without finishTask, which keeps activity
                        // set so afterLogin can refetch and show it.
                        if (!this.loginOk) {
                            return;
                        }
                        if (!this.hdShown) {
                            showHdBulletin();
                        }
                    }
                    // Also reached when the title or description is empty, which ends the run
                    // without showing anything.
                    finishTask();
                }
            } catch (Throwable th) {
                Logger.error("OldCompetitionBulletinInitializer", "parse bulletin info error", th.getLocalizedMessage());
                if (slotCounted) {
                    decreaseShowTimes();
                    if (this.loginOk) {
                        finishTask();
                    }
                }
            }
        }
    }

    /**
     * Both timeouts come from the same stored value and fall back to 30000 ms.
     */
    private void fetchBulletinInfo() {
        this.fetchTimeout = SharedPrefs.getInt(this.context, "competition_bulletin_timeout", 30000);
        this.waitTimeout = SharedPrefs.getInt(this.context, "competition_bulletin_timeout", 30000);
        Logger.debug("OldCompetitionBulletinInitializer", "begin fetch, fetch timeout = ", Integer.valueOf(this.fetchTimeout), " wait timeout = ", Integer.valueOf(this.waitTimeout));
        BulletinTasks.fetchBulletinInfoAsync(this.context, new BulletinTasks.ResultCallback() {
            @Override
            public void onResult(JSONObject jo) {
                CompetitionBulletinInitializer2.this.onBulletinInfoFetched(jo);
            }
        });
        // The Handler is tied to the looper of the calling thread, so the timeout Runnable runs
        // there. If nothing has set bulletinReady when it fires, the run is flagged as timed out
        // and ended.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!CompetitionBulletinInitializer2.this.bulletinReady) {
                    Logger.debug("OldCompetitionBulletinInitializer", "timeout,mFetchInfoTimeout=", Integer.valueOf(CompetitionBulletinInitializer2.this.fetchTimeout));
                    CompetitionBulletinInitializer2.this.fetchTimedOut = true;
                    CompetitionBulletinInitializer2.this.finishTask();
                }
            }
        }, this.fetchTimeout);
    }

    /**
     * Receives the result of BulletinTasks.downloadPic. Every branch that does not show the
     * bulletin refunds the counted slot.
     */
    private void onBulletinPicDownloaded(JSONObject jSONObject) {
        Logger.debug("OldCompetitionBulletinInitializer", "onBulletinPicDownloaded Entry!, jo = ", jSONObject);
        if (this.fetchTimedOut) {
            Logger.debug("OldCompetitionBulletinInitializer", "onBulletinPicDownloaded fetch info timeout return");
            decreaseShowTimes();
            return;
        }
        this.picPath = BulletinTasks.getPicPath(jSONObject);
        Logger.debug("OldCompetitionBulletinInitializer", "bulletin pic path = ", this.picPath);
        if (TextUtils.isEmpty(this.picPath)) {
            Logger.debug("OldCompetitionBulletinInitializer", "bulletin pic path empty! return");
            decreaseShowTimes();
            return;
        }
        // Set before the checks below so the fetch timer no longer treats this run as timed out.
        this.bulletinReady = true;
        if (this.activity == null) {
            Logger.debug("OldCompetitionBulletinInitializer", "activity null, return!");
            decreaseShowTimes();
        } else if (this.loginFinished) {
            Logger.debug("OldCompetitionBulletinInitializer", "login if fine, show the bulletin");
            showBulletin(this.picPath, this.directUrl);
        } else if (this.needLogin) {
            Logger.debug("OldCompetitionBulletinInitializer", "bulletin need show after login, return");
            decreaseShowTimes();
        } else if (LoginInfo.isLoginCalled()) {
            Logger.debug("OldCompetitionBulletinInitializer", "login called, just wait login fine!");
            decreaseShowTimes();
        } else {
            // The wait for a login call is measured from startTime. For example, with waitTimeout
            // 30000 and 12000 ms already passed, it waits 18000 ms; if 40000 ms have passed, it
            // clamps to 0.
            long waitMillis = this.waitTimeout - (System.currentTimeMillis() - this.startTime);
            if (waitMillis < 0) {
                waitMillis = 0;
            }
            Logger.debug("OldCompetitionBulletinInitializer", "wait login call to = ", Long.valueOf(waitMillis));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("OldCompetitionBulletinInitializer", "wait login call timeout!");
                    // If login started during the wait, this attempt yields and refunds its slot.
                    if (!LoginInfo.isLoginCalled()) {
                        Logger.debug("OldCompetitionBulletinInitializer", "login did not run show bulletin");
                        CompetitionBulletinInitializer2.this.showBulletin(CompetitionBulletinInitializer2.this.picPath, CompetitionBulletinInitializer2.this.directUrl);
                        return;
                    }
                    CompetitionBulletinInitializer2.this.decreaseShowTimes();
                }
            }, waitMillis);
        }
    }

    /**
     * Wraps the "normal" bulletin fields as data.hd with has_hd set to true, adds the landscape
     * flag, and passes the result to PlanningManager.
     */
    private void showHdBulletin() {
        try {
            JSONObject root = new JSONObject();
            JSONObject data = new JSONObject();
            root.put("data", data);
            data.put("has_hd", true);
            JSONObject hd = new JSONObject();
            data.put("hd", hd);
            hd.put("title", this.title);
            hd.put("description", this.description);
            hd.put("direct_url", this.directUrl);
            hd.put("display_perday", this.maxShowTimes);
            hd.put("activityid", this.activityId);
            boolean isLandscape = false;
            try {
                // With no activity, or an orientation other than landscape, isLandscape stays
                // false. An exception while reading the configuration also leaves it false.
                boolean notLandscape = this.activity == null || this.activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                if (!notLandscape) {
                    isLandscape = true;
                }
            } catch (Exception e) {
            }
            root.put("isLandscape", isLandscape);
            Logger.info("OldCompetitionBulletinInitializer", "isLandscape:", Boolean.valueOf(isLandscape), ",mActivity==null :", Boolean.valueOf(this.activity == null));
            PlanningManager.getInstance(this.activity).showHd(SdkConfig.getCurrent(), root, this.activity);
        } catch (Throwable th) {
            th.printStackTrace();
            Logger.error("OldCompetitionBulletinInitializer", "show org hd error", th.getLocalizedMessage());
        }
    }

    /**
     * Counts a show and returns whether it is allowed, using three stored values: the count, when
     * counting began, and which activity id is being counted. For example, with max 3, the same id
     * and a count of 2 started 5 h ago, it returns true and stores 3. The next call returns false
     * until 24 h have passed.
     */
    private boolean shouldShowBulletin() {
        boolean canShow = true;
        int showTimes = SharedPrefs.getInt(this.context, "competition_bulletin_show_times", 0);
        long beginTs = SharedPrefs.getLong(this.context, "competition_bulletin_begin_count_ts");
        int lastId = SharedPrefs.getInt(this.context, "competition_bulletin_using_id", 0);
        boolean isSameId = lastId == this.activityId;
        Logger.debug("OldCompetitionBulletinInitializer", "shouldShowBulletin entry! times = ", Integer.valueOf(showTimes), " ts = ", Long.valueOf(beginTs), " max = ", Integer.valueOf(this.maxShowTimes), "  lastBulletinId:", Integer.valueOf(lastId), "  currId:", Integer.valueOf(this.activityId), " isSame:", Boolean.valueOf(isSameId));
        long elapsed;
        // A new activity id, a zero count, or no start time restarts counting at 1 and always
        // allows the show.
        if (!isSameId || showTimes == 0 || beginTs <= 0) {
            Logger.debug("OldCompetitionBulletinInitializer", "can show bulletin, first time");
            SharedPrefs.putLong(this.context, "competition_bulletin_begin_count_ts", System.currentTimeMillis());
            SharedPrefs.putInt(this.context, "competition_bulletin_show_times", 1);
            SharedPrefs.putInt(this.context, "competition_bulletin_using_id", this.activityId);
        } else {
            elapsed = System.currentTimeMillis() - beginTs;
            Logger.debug("OldCompetitionBulletinInitializer", "delta = ", Long.valueOf(elapsed));
            // The show count starts over once a day has passed since counting began.
            canShow = elapsed > DateUtils.DAY_IN_MILLIS || showTimes < this.maxShowTimes;
            if (elapsed > DateUtils.DAY_IN_MILLIS) {
                Logger.debug("OldCompetitionBulletinInitializer", "can show, out of timeline, recount!");
                SharedPrefs.putLong(this.context, "competition_bulletin_begin_count_ts", System.currentTimeMillis());
                SharedPrefs.putInt(this.context, "competition_bulletin_show_times", 1);
                SharedPrefs.putInt(this.context, "competition_bulletin_using_id", this.activityId);
            } else if (showTimes < this.maxShowTimes) {
                Logger.debug("OldCompetitionBulletinInitializer", "can show, not yet touch the max num.");
                SharedPrefs.putInt(this.context, "competition_bulletin_show_times", showTimes + 1);
            } else {
                Logger.debug("OldCompetitionBulletinInitializer", "can not show!");
            }
        }
        return canShow;
    }

    /**
     * Refunds one slot that shouldShowBulletin counted for a bulletin that was never shown. The
     * count never goes below 0.
     */
    private void decreaseShowTimes() {
        int newTimes = SharedPrefs.getInt(this.context, "competition_bulletin_show_times", 0) - 1;
        if (newTimes >= 0) {
            SharedPrefs.putInt(this.context, "competition_bulletin_show_times", newTimes);
            Logger.debug("OldCompetitionBulletinInitializer", " upShowTimes().   newTimes:", Integer.valueOf(newTimes));
        }
    }

    private String pendingUrl = null, pendingPicUrl = null, pendingText = null;
    private int waitTimeout = 30000;
    private int fetchTimeout = 30000;
    private boolean fetchTimedOut = false;
    /**
     * -1 until init or afterLogin records when fetching began, which the login wait in
     * onBulletinPicDownloaded measures from.
     */
    private long startTime = -1;
    private boolean bulletinReady = false, loginFinished = false;
    private String picPath = null;

    private int activityId = 0;
    private boolean loginOk = false;
    private boolean hdShown = false;

    /**
     * Ends the current run by dropping activity. A bulletin that is still pending will then refund
     * its slot in showBulletin instead of launching.
     */
    private void finishTask() {
        Logger.debug("OldCompetitionBulletinInitializer", "finishTask Entry!");
        this.activity = null;
    }

    /**
     * Entry point before login. It clears all state, including login flags, then fetches only when
     * a network is available. Without a network it leaves activity set, so afterLogin can still
     * fetch for "match" bulletins.
     */
    public void init(Activity activity) {
        reset(true);
        Logger.debug("OldCompetitionBulletinInitializer", "init before Entry!");
        this.activity = activity;
        // The application context is kept for SharedPrefs, so preference access keeps working
        // after finishTask drops activity.
        this.context = this.activity.getApplicationContext();
        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            Logger.debug("OldCompetitionBulletinInitializer", "net work not ok, return!");
            return;
        }
        this.startTime = System.currentTimeMillis();
        fetchBulletinInfo();
    }

    /**
     * isBeforLogin true also clears the login flags and ends the run. afterLogin passes false so
     * loginOk and loginFinished survive into the next fetch.
     */
    public void reset(boolean isBeforLogin) {
        Logger.debug("OldCompetitionBulletinInitializer", "reset entry!");
        this.directUrl = null;

        this.pendingUrl = null;
        this.pendingPicUrl = null;
        this.pendingText = null;
        this.picPath = null;
        this.fetchTimedOut = false;
        this.startTime = -1;
        this.bulletinReady = false;
        if (isBeforLogin) {
            this.loginFinished = false;
            this.loginOk = false;
            finishTask();
        }
        this.hdShown = false;
        // Clearing the login-called flag here means onBulletinPicDownloaded only sees login calls
        // made after this reset.
        LoginInfo.setLoginCalled(false);
    }

    /**
     * Records the login result, then refetches unless a "match" run was already ended or the
     * bulletin needs a login that failed. type still holds the last fetched value, so before any
     * fetch it is null and the "match" test fails.
     */
    public void afterLogin(boolean loginOk) {
        Logger.debug("OldCompetitionBulletinInitializer", "init after Entry! ok = ", Boolean.valueOf(loginOk), "  activityIsNull:" + this.activity);
        this.loginOk = loginOk;
        this.loginFinished = true;
        if (this.activity != null || !"match".equalsIgnoreCase(this.type)) {
            if (!this.needLogin || loginOk) {
                if (!NetworkUtils.isNetworkAvailable(this.context)) {
                    Logger.debug("OldCompetitionBulletinInitializer", "net work not ok, return!");
                    return;
                }
                // Clears per-run state but keeps the login flags, so the new fetch sees loginOk
                // and can show bulletins that need login.
                reset(false);
                this.startTime = System.currentTimeMillis();
                fetchBulletinInfo();
                return;
            }
            return;
        }
        Logger.debug("OldCompetitionBulletinInitializer", "activity null, return!");
    }
}
