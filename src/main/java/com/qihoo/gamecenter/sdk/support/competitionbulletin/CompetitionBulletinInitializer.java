/*
 * Decides whether and when to pop up a competition bulletin page around the SDK login, keeping all
 * of its state in one shared singleton. initBeforeLogin records the contexts and calls
 * fetchBulletinInfo, which starts an asynchronous fetch whose reply lands in
 * onBulletinInfoFetched, plus a timer that gives up if no reply has been handled. The reply
 * handler stores the page URL and display settings and asks shouldShowBulletin to apply a per-day
 * show limit kept in shared preferences. It then either opens the page through openUrl and
 * launchLayer or, when the server asks for display after login, leaves it for initAfterLogin.
 * initAfterLogin reuses the fetched URL or fetches again with loginPending set, and once
 * finishTask or reset has dropped the activity context, initAfterLogin stops early in match mode.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.SharedPrefs;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;

import java.util.HashMap;

import org.json.JSONObject;

public class CompetitionBulletinInitializer {
    /**
     * Eagerly created single instance; every caller shares the fields below, so a second
     * initBeforeLogin overwrites the context and entry point of the first.
     */
    private static CompetitionBulletinInitializer instance = new CompetitionBulletinInitializer();
    /**
     * Page URL from the last reply's data.h5_url; cleared when a different user logs in and set to
     * null by reset.
     */
    String h5Url;
    private Context activityContext;
    private Context appContext;
    private String description;
    private int maxShowTimes;// 本次条公告总的显示次数
    private String popMode;// 弹出模式
    private boolean showAfterLogin;//是否登录后显示
    private String title;

    public static CompetitionBulletinInitializer getInstance() {
        return instance;
    }

    /**
     * Internal URLs go to BulletinHelper, an empty URL only shows a toast when the entry point is
     * "fuchuang", and an external URL is launched only when NetworkChecker reports a connection,
     * which shows its message otherwise.
     */
    private void openUrl(String url) {
        Logger.debug("CompetitionBulletinInitializer", "url：" + url);

        if(BulletinHelper.isInternalUrl(url)) {
            BulletinHelper.openSpecialUrl(activityContext, url);
            return;
        }

        if (TextUtils.isEmpty(url)) {
            if("fuchuang".equals(from)) {
                String recommendActivityNull = "暂无活动";
                ToastUtils.show(activityContext, recommendActivityNull);
            }
            return;
        }

        if (!NetworkChecker.checkNetwork(activityContext, "无法连接到网络，请检查您的手机网络设置！")) {
            return;
        }

        // The frame picture and button style values are passed through as they stand, so null
        // reaches the intent when they are unset.
        launchLayer(getInstance().getFramePic(), getInstance().getClsNormal(),
                getInstance().getClsPress(), url);
    }

    /**
     * Game-union URLs are handed off by reporting the call and closing the bulletin; any other URL
     * opens a host screen with function code 2073, the landscape flag from the current
     * configuration, the URL, the entry point and a flag to hide the bottom bar.
     */
    private void launchLayer(String framePic, String clsNormal, String clsPress, String url) {
        // 游戏联盟插件调用
        if (GameUnionHelper.isGameUnionUrl(activityContext, url)) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("url", url);
            param.put("from", "CompetitionBulletinLayer");
            ActionReporter.report(activityContext, "360sdk_support_gameunion_plugin_call", param);
            BulletinDisplayManager.getInstance().onBulletinClose();
            return ;
        }

        //弹出背景网页
        Intent bgIntent = new Intent();
        bgIntent.putExtra("function_code", 2073);
        bgIntent.putExtra("screen_orientation", activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        bgIntent.putExtra("frame_pic", framePic);
        bgIntent.putExtra("cls_normal", clsNormal);
        bgIntent.putExtra("cls_press", clsPress);
        bgIntent.putExtra("url", url);
        bgIntent.putExtra("from", from);
        bgIntent.putExtra("is_in_sdk_call", true);
        bgIntent.putExtra("hide_bottom_bar", true);

        // No callback is given, so nothing here learns when the launched page closes.
        NetworkUtil.launch(activityContext, bgIntent, null);
    }

    private String framePic = null;
    private String clsNormal = null;
    private String clsPress = null;
    /**
     * Both timeouts are read from one preference key in fetchBulletinInfo; a server popwin.timeout
     * in seconds is stored there in milliseconds, e.g. 15 becomes 15000.
     */
    private int fetchTimeout = 30 * 1000;
    private int waitTimeout = 30 * 1000;
    /**
     * Set by the timer when no reply was handled in time; while true, onBulletinInfoFetched
     * discards replies.
     */
    private boolean fetchTimedOut = false;
    private long fetchStartTime = -1;
    /**
     * True once any non-null reply was handled, even one with a non-zero errno; the timer checks
     * it, and initAfterLogin uses it to choose between reusing h5Url and fetching again.
     */
    private boolean fetchInfoFine = false;
    private boolean initFinished = false;
    private String cachedUrl = null;
    private int bulletinId = 0 ;
    /**
     * 上一次登录的用户id，切换用户时清空 h5Url
     */
    private String lastLoginUserId = "";
    private boolean loginOk = false;
    /**
     * Guards showOrgHd so it runs at most once until reset.
     */
    private boolean hdShown = false;
    private String from = null;
    /**
     * Lets onBulletinInfoFetched open the page even when the server wants display after login; set
     * for the "fuchuang" entry point and by initAfterLogin before a re-fetch, cleared after a page
     * is opened.
     */
    private boolean loginPending = false;

    /**
     * Ignores a reply after a timeout or when null, ends the flow on a non-zero errno, a popwin
     * with qids true, or an h5_url with a special scheme that is not internal, and otherwise
     * stores the settings and opens the page if the show limit allows.
     */
    private void onBulletinInfoFetched(JSONObject info) {
        Logger.debug("CompetitionBulletinInitializer", "onBulletinInfoFetched entry! info = ", info);
        if (fetchTimedOut) {
            Logger.debug("CompetitionBulletinInitializer", "onBulletinInfoFetched fetch info timeout return");
            return;
        }

        if(info == null) {
            return;
        }

        // Set before parsing, so the timer will not flag a timeout even if the reply turns out to
        // be an error.
        fetchInfoFine = true;
        try {
            int errno = info.optInt("errno", -1);
            if (errno != 0) {
                finishTask();
                return ;
            }
            // getJSONObject throws when data or popwin is missing; the catch below only logs, and
            // fields assigned before the throw keep their new values.
            JSONObject data = info.getJSONObject("data");

            h5Url = data.optString("h5_url","");
            FeatureChecker.update(h5Url);

            JSONObject bulletin = data.getJSONObject("popwin");
            int timeout = bulletin.optInt("timeout", -1);
            // Only a positive value is stored, converted from seconds to milliseconds for the next
            // fetchBulletinInfo.
            if (timeout > 0) {
                SharedPrefs.putInt(appContext, "new_competition_bulletin_timeout",timeout * 1000);
            }

            if(bulletin.optBoolean("qids", false)) {
                finishTask();
                return;
            }

            // Stored before shouldShowBulletin, which compares it with the id of the last counted
            // bulletin.
            bulletinId = bulletin.optInt("id",0);

            if(BulletinHelper.isSpecialScheme(h5Url) && !BulletinHelper.isInternalUrl(h5Url)) {
                finishTask();
                return;
            }

            maxShowTimes = bulletin.optInt("showtimes", 0);

            // 用户登录后，是否弹出框架
            int whenPop = bulletin.optInt("when_pop", 0);
            // when_pop 1 means show only after login; any other value shows as soon as the reply
            // is handled.
            showAfterLogin = (whenPop == 1);

            // 弹出模式先固定为 match
            popMode = "match";
            if("match".equalsIgnoreCase(popMode)) {

                // For the "fuchuang" entry point an empty URL ends here with a toast, before the
                // show counter is touched.
                if("fuchuang".equals(from)) {
                    if( TextUtils.isEmpty(h5Url)) {
                        String recommendActivityNull = "暂无活动";
                        ToastUtils.show(activityContext, recommendActivityNull);
                        return ;
                    }
                }

                // Checked before the login test below, so a bulletin held back for login has
                // already used one of its shows.
                if (!shouldShowBulletin())
                    return;

                // 登录后在显示
                if (showAfterLogin && !loginPending) {
                    Logger.debug("CompetitionBulletinInitializer", "activity show after logined.");
                    return;
                }
                openUrl(h5Url);
                loginPending = false;
            } else if ("normal".equalsIgnoreCase(popMode)) {
                fetchInfoFine = true;
                title = bulletin.getString("title");
                description = bulletin.getString("description");
                showAfterLogin = true;
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
                    finishTask();
                    return ;
                }
            }

        } catch (Throwable tr) {
            Logger.error("CompetitionBulletinInitializer",
                    "parse bulletin info error", tr.getLocalizedMessage());
        }
    }

    /**
     * Starts the async fetch and a timer. If no usable reply is parsed within fetchTimeout,
     * fetchTimedOut is set. Each new fetch clears that flag, so later replies are ignored until
     * then.
     */
    private void fetchBulletinInfo() {
        fetchTimedOut = false;
        // Both values come from the same key, so they are equal; only fetchTimeout drives the
        // timer.
        fetchTimeout = SharedPrefs.getInt(appContext,
                "new_competition_bulletin_timeout", 30 * 1000);
        waitTimeout = SharedPrefs.getInt(appContext,
                "new_competition_bulletin_timeout", 30 * 1000);

        Logger.debug("CompetitionBulletinInitializer", "begin fetch, fetch timeout = ",
                fetchTimeout, " wait timeout = ", waitTimeout);

        BulletinInfoFetcher.fetchBulletinInfoAsync(appContext,
                new BulletinInfoFetcher.BulletinInfoCallback(){
                    @Override
                    public void onBulletinInfo(JSONObject info) {
                        onBulletinInfoFetched(info);
                    }
        });

        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // fetchInfoFine is not cleared by a new fetch, so once a reply has set it, this
                // timer leaves the flow running.
                if (!fetchInfoFine) {
                    fetchTimedOut = true;
                    finishTask();
                }
            }
        }, fetchTimeout);
    }

    /**
     * Builds {data: {has_hd: true, hd: {title, description, direct_url, display_perday,
     * activityid}}, isLandscape} and passes it with the current user id to PlanningManager.showHd;
     * failures are printed and logged.
     */
    private void showOrgHd() {
        try {
            JSONObject dataObj = new JSONObject();
            JSONObject hasHdObj = new JSONObject();
            dataObj.put("data", hasHdObj);
            hasHdObj.put("has_hd", true);//insert hd json
            JSONObject hdObj = new JSONObject();
            hasHdObj.put("hd", hdObj);
            hdObj.put("title", title);
            hdObj.put("description", description);
            hdObj.put("direct_url", h5Url);
            hdObj.put("display_perday", maxShowTimes);
            hdObj.put("activityid", bulletinId);
            boolean isLandscape = false;
            // Probed on its own so a null or failing context only yields false instead of aborting
            // the whole call.
            try {
                isLandscape = activityContext != null
                        && activityContext.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE;
            } catch (Exception e) {
            }
            dataObj.put("isLandscape",isLandscape);
            Logger.info("CompetitionBulletinInitializer","isLandscape:"+isLandscape);
            PlanningManager.getInstance(appContext).showHd(SdkConfig.getUserId(), dataObj, activityContext);
        } catch (Throwable tr) {
            tr.printStackTrace();
            Logger
                    .error("CompetitionBulletinInitializer", "show org hd error",tr.getLocalizedMessage());
        }
    }

    /**
     * A new bulletin id, a zero count or a start time not above zero starts a fresh window with
     * count 1; a window older than 86,400,000 ms restarts the same way; otherwise a show is
     * allowed while the count is below maxShowTimes. With showtimes 3, the first call stores 1,
     * the next two raise it to 2 and 3, and a fourth call within the day returns false. Even with
     * showtimes 0, the first call in a window returns true.
     */
    private boolean shouldShowBulletin() {
        int showTimes = SharedPrefs.getInt(appContext, "new_competition_bulletin_show_times", 0);
        long beginTs = SharedPrefs.getLong(appContext,
                "new_competition_bulletin_begin_count_ts");
        int lastBulletinId = SharedPrefs.getInt(appContext, "new_competition_bulletin_using_id", 0);

        boolean isSameId = false;
        if(lastBulletinId == bulletinId) {
            isSameId = true;
        }
        Logger.debug("CompetitionBulletinInitializer",
                "shouldShowBulletin entry! times = ", showTimes,
                " ts = ", beginTs, " max = ", maxShowTimes,
                "  lastBulletinId:",lastBulletinId, "  currId:", bulletinId," isSame:",isSameId);
        if (!isSameId || showTimes == 0 || beginTs <= 0) {// 如果还没显示过或者记录进程开始时间已经被清除了
            Logger.debug("CompetitionBulletinInitializer", "can show bulletin, first time");
            SharedPrefs.putLong(appContext, "new_competition_bulletin_begin_count_ts",
                    System.currentTimeMillis());
            SharedPrefs.putInt(appContext, "new_competition_bulletin_show_times", 1);
            SharedPrefs.putInt(appContext, "new_competition_bulletin_using_id", bulletinId);
            return true;
        }

        long delt = System.currentTimeMillis() - beginTs;
        Logger.debug("CompetitionBulletinInitializer", "delta = ", delt);

        if (delt > 24 * 3600 * 1000) { // 时间超过一天
            Logger.debug("CompetitionBulletinInitializer",
                    "can show, out of timeline, recount!");
            SharedPrefs.putLong(appContext, "new_competition_bulletin_begin_count_ts",
                    System.currentTimeMillis());
            SharedPrefs.putInt(appContext, "new_competition_bulletin_show_times", 1);
            SharedPrefs.putInt(appContext, "new_competition_bulletin_using_id", bulletinId);
            return true;
        }

        if (showTimes < maxShowTimes) {
            Logger.debug("CompetitionBulletinInitializer",
                    "can show, not yet touch the max num.");
            showTimes++;
            SharedPrefs.putInt(appContext, "new_competition_bulletin_show_times", showTimes);
            return true;
        }

        Logger.debug("CompetitionBulletinInitializer", "can not show!");
        return false;
    }

    /**
     * Ends the current flow by dropping the activity context; in match mode initAfterLogin then
     * returns early.
     */
    private void finishTask() {
        Logger.debug("CompetitionBulletinInitializer", "finishTask Entry!");
        activityContext = null;
    }

    // ///////////////////////////////////外部接口//////////////////////////////////
    /**
     * 在登录前拉取信息
     * @param context
     * @param from
     */
    public void initBeforeLogin(Context context, String from) {
        Logger.debug("CompetitionBulletinInitializer", "init before Entry!");

        // The context is kept before the network check, so it stays set even when no fetch starts.
        activityContext = context;
        appContext = activityContext.getApplicationContext();

        if (!NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
            Logger.debug("CompetitionBulletinInitializer", "net work not ok, return!");
            return;
        }

        // For the "fuchuang" entry point loginPending is set, so the reply opens the page even
        // when the server asks for display after login.
        if( "fuchuang".equals(from)) {
            loginPending = true;
        }

        this.from = from;

        fetchStartTime = System.currentTimeMillis();
        fetchBulletinInfo();
    }

    /**
     * 登录后调用
     * @param ok 是否登录成功
     * @param from
     */
    public void initAfterLogin(boolean ok, String from) {
        Logger.debug("CompetitionBulletinInitializer", "init after Entry! ok = ", ok);

        loginOk = ok;
        initFinished = true;

        // A context dropped by finishTask or reset, or never set, stops the flow here while the
        // mode is match; popMode is only set once a reply has been parsed.
        if(activityContext == null && "match".equalsIgnoreCase(popMode)) {
            Logger.debug("CompetitionBulletinInitializer", "activity null, return!");
            return;
        }

        // When the bulletin is meant for after login, a failed login ends the flow.
        if (showAfterLogin && !loginOk) {
            Logger.debug("CompetitionBulletinInitializer",
                    " do not login success! ok = ", ok);
            return;
        }

        if (lastLoginUserId == null) {
            lastLoginUserId = "";
        }

        // On a change of logged-in user id, h5Url is cleared, so the branch below fetches again
        // with loginPending set instead of opening the previous user's page.
        if(SdkConfig.isLoggedIn() &&  SdkConfig.getUserId()!=null && !SdkConfig.getUserId().equals(lastLoginUserId)) {
            lastLoginUserId = SdkConfig.getUserId();
            h5Url  = "" ;
        }

        this.from = from;

        /**
         * showAfterLogin ： when_pop: 0:无论登录前后都显示 1：登录后再显示
         */

        if (fetchInfoFine && showAfterLogin ) {
            Logger.debug("CompetitionBulletinInitializer",
                    " mIsFetchInfoFine && mBulletinShowNeedLogin ");
            if (!TextUtils.isEmpty(h5Url) ) {// 用 活动跳转的 url

                if("match".equalsIgnoreCase(popMode) ) {
                    Logger.debug("CompetitionBulletinInitializer", " go 2 open . actUrlString", h5Url);
                    openUrl(h5Url);
                    return;
                } else if(!hdShown) {
                    showOrgHd();
                }

                finishTask();
                hdShown = true;
                return;
            }

            loginPending = true;
            Logger.debug("CompetitionBulletinInitializer", " go 2 ask server. ");

        } else {// 未fetch到info,在登录前还没加载出来，登录后再拉一次
            Logger.debug("CompetitionBulletinInitializer",
                    " do not get popwindow success,so ask again.");

            // Reached when no reply has been handled or the bulletin does not wait for login; the
            // info is fetched again only with network, and loginPending is set only after a
            // successful login.
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                Logger.debug("CompetitionBulletinInitializer", "net work not ok, return!");
                return;
            }

            if (loginOk) {
                loginPending = true;
            }
            fetchStartTime = System.currentTimeMillis();
        }

        // Reached from both branches; fetchBulletinInfo clears the timeout flag and restarts the
        // timer.
        fetchBulletinInfo();
    }

    public String getFramePic() {
        return framePic;
    }

    public String getClsNormal() {
        return clsNormal;
    }

    public String getClsPress() {
        return clsPress;
    }

    /**
     * Clears the per-flow state and LoginInfo's bulletin-showing flag; showAfterLogin, popMode,
     * loginPending, from, bulletinId and lastLoginUserId keep their values.
     */
    public void reset() {
        Logger.debug("CompetitionBulletinInitializer", "reset entry!");

        activityContext = null;
        h5Url = null;
        framePic = null;
        clsNormal = null;
        clsPress = null;

        cachedUrl = null;
        fetchTimedOut = false;
        fetchStartTime = -1;
        fetchInfoFine = false;
        initFinished = false;
        loginOk = false;
        hdShown = false;
        LoginInfo.setBulletinShowing(false);
    }
}
