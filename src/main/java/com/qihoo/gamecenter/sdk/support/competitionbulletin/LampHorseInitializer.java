/*
 * Fetches a horse-lamp bulletin from the network, decides from persisted counters whether it may
 * be shown, and fits the showing around the login flow. The class is a singleton. init starts a
 * fetch, and onLoginResult may start another one after login. Each fetch posts a timer that
 * abandons the attempt if no lamp data arrived in time. onLampInfoFetched parses the reply and
 * applies the per-day cap. onLampPicDownloaded then shows the lamp at once, waits for login, or
 * waits for the login call. All steps share the instance fields, which only reset clears.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.SharedPrefs;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.horselamp.ui.HorseLampView;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class LampHorseInitializer {
    /**
     * Created eagerly, so every caller gets the same state until reset clears it.
     */
    private static LampHorseInitializer instance = new LampHorseInitializer();
    private Context context;
    private Activity activity;
    private String directUrl;
    private String pendingLink = null;
    private int lampId;
    /**
     * Both timeouts are overwritten in fetchLampInfo from the "lamp_timeout" preference, which is
     * stored in milliseconds.
     */
    private int fetchTimeout = 10*1000;//超过10s 直接取消拉取
    private int waitTimeout = 10*1000;// wait up to 10s for the login call
    /**
     * Set by the fetch timer; once true, both fetch callbacks return early until reset.
     */
    private boolean fetchTimedOut = false;
    /**
     * Start of the current fetch, so the login wait only spends what remains of waitTimeout.
     */
    private long startTime = -1;
    private boolean infoReady = false;
    private boolean loginDone = false;
    private int maxShowTimes;
    private boolean needLogin;
    private String pendingExtra = null;
    private boolean loginOk = false;

    /**
     * Becomes true after the first login-call wait expires; a later expiry only refunds the count
     * instead of showing.
     */
    private boolean loginWaitRetried = false;

    /**
     * Stops onLoginResult from refetching once the lamp has been displayed.
     */
    private boolean shown = false;

    private String type;

    private String background;
    private String title, description;

    private HorseLampView lampView = null;

    public static LampHorseInitializer getInstance() {
        return instance;
    }


    /**
     * Runs synchronously at the end of onLampInfoFetched with the background string, after the
     * show count was already taken. It shows the lamp when login is done. When login is required
     * but not done, it refunds the count and waits for onLoginResult to refetch. When login has
     * not been called yet, it waits for the rest of waitTimeout.
     */
    private void onLampPicDownloaded(String jo){
        Logger.debug("LampHorseInitializer","onLampInfoPicDownloaded Entry!, jo = ", jo);
        if (fetchTimedOut){
            Logger.debug("LampHorseInitializer","onLampInfoPicDownloaded fetch info timeout return");
            return;
        }
        infoReady = true;

        // activity is cleared by finishTask and reset, so nothing can be displayed after either.
        if (activity == null){
            Logger.debug("LampHorseInitializer","activity null, return!");
            return;
        }

        if (loginDone){
            Logger.debug("LampHorseInitializer","login if fine, show the LampInfo");
            showLamp();
            shown = true;
            return;
        } else {
            if(needLogin){
                Logger.debug("LampHorseInitializer","LampInfo need show after login, return");
                // Refunds the count taken by shouldShowLamp, because this pass does not show; the
                // refetch after login counts again.
                decrementShowTimes();
                return;
            }else {
                if (!LoginInfo.isLoginCalled()){
                    // E.g. waitTimeout 10000 with 3000 ms since startTime gives a 7000 ms delay;
                    // 12000 ms elapsed gives -2000, clamped to 0.
                    long timeout = waitTimeout - (System.currentTimeMillis() - startTime);
                    if (timeout < 0){
                        timeout = 0;
                    }
                    Logger.debug("LampHorseInitializer","wait login call to = ", timeout);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("LampHorseInitializer","wait login call timeout!");
                            // Re-checked at expiry: if login was called during the wait, this
                            // runnable does nothing.
                            if (!LoginInfo.isLoginCalled()){
                                Logger.debug("LampHorseInitializer","login did not run show lamp");
                                if(!loginWaitRetried){
                                    showLamp();
                                    shown = true;
                                }else{
                                    decrementShowTimes();
                                }
                                loginWaitRetried = true;
                            }
                        }
                    }, timeout);
                }else {
                    Logger.debug("LampHorseInitializer","login called, just wait login fine!");
                    // Login is in progress, so this pass refunds its count; onLoginResult will
                    // fetch again and show.
                    decrementShowTimes();
                }
            }
        }
    }

    /**
     * Expects {"errno":0,"data":{"lamp":[...]}} and uses only the first lamp entry.
     */
    private void onLampInfoFetched(JSONObject ds){
        Logger.debug("LampHorseInitializer","onLampInfoInfoFetched entry! info = ", ds);
        if (fetchTimedOut){
            Logger.debug("LampHorseInitializer","onLampInfoInfoFetched fetch info timeout return");
            return;
        }

        // A null reply returns without finishTask and leaves the ending to the fetch timer.
        if(ds == null){
            return;
        }
        // A missing required key or an empty lamp array throws; the error is logged and the method
        // returns.
        try {
            int errNo = ds.optInt("errno", -1);
            if(errNo != 0){
                finishTask();
                return;
            }
            JSONObject data = ds.getJSONObject("data");
            JSONArray lampArray = data.getJSONArray("lamp");
            JSONObject lampData = null;
            lampData = (JSONObject) lampArray.get(0);
            int newTimeOut = lampData.optInt("timeout",-1);

            // The server gives seconds; e.g. 15 is stored as 15000 and used by the next
            // fetchLampInfo.
            if (newTimeOut>0){
                SharedPrefs.putInt(context,"lamp_timeout",newTimeOut*1000);
            }

            boolean qids = lampData.optBoolean("qids",false);
            if (!qids){
                directUrl = lampData.optString("direct_url","");
                lampId = lampData.optInt("id", 0);
                // A special-scheme URL that is not internal ends the task without showing.
                if(BulletinHelper.isSpecialScheme(directUrl)
                        && !BulletinHelper.isInternalUrl(directUrl)){
                    finishTask();
                    return;
                }

                maxShowTimes = lampData.optInt("showtimes", 0);
                needLogin = (lampData.optInt("needlogin",0) == 1);
                type = lampData.getString("type");
                // Any other type leaves the lamp unshown and the task unfinished here.
                if("lamp".equalsIgnoreCase(type)){
                    // shouldShowLamp also increments the persisted show counter when it allows the
                    // show.
                    if (!shouldShowLamp()){
                        finishTask();
                        return;
                    }
                    background = lampData.getString("background");
                    infoReady = true;
                    title = lampData.getString("title");
                    description = lampData.getString("description");


                    // An empty description cannot be shown, so the count just taken is given back.
                    if(TextUtils.isEmpty(description)){
                        decrementShowTimes();
                        finishTask();
                        return;
                    }
                    onLampPicDownloaded(background);
                }
            } else {
                finishTask();
            }
        } catch (Throwable e) {
            Logger.error("LampHorseInitializer", "parse LampInfo info error", e.getLocalizedMessage());
        }
    }

    /**
     * Reads both timeouts from the same preference, with a default of 10000 ms. It then starts the
     * asynchronous fetch and, independently, a timer for fetchTimeout. If the lamp data is still
     * not ready when the timer fires, the attempt is marked timed out and finished, and a late
     * reply is ignored.
     */
    private void fetchLampInfo(){
        fetchTimeout = SharedPrefs.getInt(context, "lamp_timeout", 10*1000);
        waitTimeout = SharedPrefs.getInt(context, "lamp_timeout", 10*1000);
        Logger.debug("LampHorseInitializer", "begin fetch, fetch timeout = ", fetchTimeout, " wait timeout = ", waitTimeout);
        BulletinTasks.fetchBulletinInfoAsync(context, new BulletinTasks.ResultCallback() {
            @Override
            public void onResult(JSONObject jo) {
                onLampInfoFetched(jo);
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!infoReady){
                    fetchTimedOut = true;
                    finishTask();
                }
            }
        }, fetchTimeout);
    }


    /**
     * Caps showings per lamp id within 24 hours, using three persisted values. E.g. with
     * maxShowTimes 3, the same id and a counter of 2 inside the window, it stores 3 and returns
     * true. The next call sees 3, which is not below 3, and returns false.
     */
    private boolean shouldShowLamp(){
        int times = SharedPrefs.getInt(context, "lamp_show_times", 0);
        long timestamp = SharedPrefs.getLong(context, "lamp_begin_count_ts");
        int lastId = SharedPrefs.getInt(context, "lamp_using_id", 0);
        boolean sameId = (lampId == lastId);
        Logger.debug("LampHorseInitializer", "shouldShowLampInfo entry! times = ", times, " ts = ", timestamp,
                " max = ", maxShowTimes,
                " lastID:" +lastId+"  currId:"+lampId);

        // A new id, a zero counter or a missing timestamp starts a fresh window at count 1, so the
        // first show passes even when maxShowTimes is 0.
        if (!sameId || times == 0 || timestamp <= 0){
            Logger.debug("LampHorseInitializer", "can show lamp, first time,");
            SharedPrefs.putLong(context, "lamp_begin_count_ts", System.currentTimeMillis());
            SharedPrefs.putInt(context, "lamp_show_times", 1);
            SharedPrefs.putInt(context, "lamp_using_id", lampId);
        }else{
            long delta = System.currentTimeMillis() - timestamp;
            Logger.debug("LampHorseInitializer", "delta = ", delta);
            // The window is 86,400,000 ms from the first counted show; after it, counting restarts
            // at 1.
            if (delta > 24*60*60*1000){
                Logger.debug("LampHorseInitializer", "can show, out of timeline, recount!");
                SharedPrefs.putLong(context, "lamp_begin_count_ts", System.currentTimeMillis());
                SharedPrefs.putInt(context, "lamp_show_times", 1);
                SharedPrefs.putInt(context, "lamp_using_id", lampId);
                return true;
            }
            if (times < maxShowTimes){
                Logger.debug("LampHorseInitializer", "can show, not yet touch the max num.");
                times++;
                SharedPrefs.putInt(context, "lamp_show_times", times);
                Logger.debug("LampHorseInitializer", "showTimes="+times);
                return true;
            }
            Logger.debug("LampHorseInitializer", "can not show!");
            return false;
        }
        return true;
    }

    /**
     * Never stores a negative value: a counter of 0 would become -1, so nothing is written.
     */
    private void decrementShowTimes(){
        int times = SharedPrefs.getInt(context, "lamp_show_times", 0);
        times = times - 1;
        if(times >= 0){
            SharedPrefs.putInt(context, "lamp_show_times", times);
            Logger.debug("LampHorseInitializer", "upShowLampTimes :" + times);
        }
    }

    /**
     * Only clears activity, which makes onLampPicDownloaded and showLamp stop short; every other
     * field keeps its value.
     */
    private void finishTask(){
        Logger.debug("LampHorseInitializer", "finishTask Entry!");
        activity = null;
    }

    /**
     * Builds the report parameters shared by the show, click and close events. It creates the view
     * only while an activity is held.
     */
    private void showLamp(){
        Logger.debug("LampHorseInitializer", "showHorseLamp!!!!!!!!!!");
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", directUrl);
        params.put("lampid", String.valueOf(lampId));
        params.put("type", "board");
        if(activity != null){
            lampView = HorseLampView.create(activity);
            lampView.setListener(new HorseLampView.HorseLampListener() {
                @Override
                public void onUrlClick() {
                    if (activity != null) {
                        ActionReporter.report(activity, "360sdk_horselamp_url_click", params);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("from", "LampHorseInitializer");
                        map.put("url", !TextUtils.isEmpty(directUrl) ? directUrl: "");
                        map.put("lampid", String.valueOf(lampId));
                        // Internal lamp URLs return without closing the lamp; other internal URLs
                        // just close it. External URLs go first to GameUnionHelper, and otherwise
                        // to the BBS page with the current landscape flag.
                        if(BulletinHelper.isInternalUrl(directUrl)){
                            if(BulletinHelper.isLampUrl(directUrl)){
                                return;
                            }
                        }else{
                            boolean result = GameUnionHelper.handleUrl(activity, directUrl);
                            if(result){
                                HashMap<String, String> gumap = new HashMap<String, String>();
                                gumap.put("url", directUrl);
                                gumap.put("from", "LampHorseInitializer");
                                ActionReporter.report(activity, "360sdk_support_gameunion_plugin_call", gumap);
                            }else{
                                Intent intent = new Intent();
                                intent.putExtra("screen_orientation", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                                BbsLauncher.open(activity, intent, directUrl, "huodong");
                            }
                        }
                        HorseLampDisplayManager.getInstance().onHorselampClose();
                    }
                }

                @Override
                public void onCloseClick() {
                    ActionReporter.report(activity, "360sdk_horselamp_close_click", params);
                    HorseLampDisplayManager.getInstance().onHorselampClose();
                }
            });
            lampView.show(activity, "lamp", background, description, BulletinHelper.isLampUrl(directUrl));
            ActionReporter.report(activity, "360sdk_horselamp_show", params);
        }
    }

    /**
     * activity must be non-null because it is dereferenced at once. With no network it returns
     * before fetching but keeps context set, so onLoginResult can still try later.
     */
    public void init(Activity activity){
        Logger.debug("LampHorseInitializer", "init before Entry!");
        this.activity = activity;
        context = this.activity.getApplicationContext();
        boolean networkOk = NetworkUtils.isNetworkAvailable(activity.getApplicationContext());
        if (!networkOk){
            Logger.debug("LampHorseInitializer","net work not ok, return!");
            return;
        }
        startTime = System.currentTimeMillis();
        fetchLampInfo();
    }

    public void onLoginResult(boolean ok){
        Logger.debug("LampHorseInitializer", "init after Entry! ok = ", ok);
        loginOk = ok;
        loginDone = true;
        // Skips only when a lamp was already parsed and the task has since been finished or reset.
        if (activity == null && "lamp".equalsIgnoreCase(type)) {
            Logger.debug("LampHorseInitializer", "activity null, return!");
            return;
        }
        // A lamp that needs login is never fetched again after a failed login.
        if (needLogin && !ok){
            return;
        }
        if (shown){
            return;
        }
        boolean networkOk = NetworkUtils.isNetworkAvailable(context);
        if (!networkOk){
            Logger.debug("LampHorseInitializer","net work not ok, return!");
            return;
        }
        // Restarts the wait clock so the new fetch gets a full waitTimeout.
        startTime = System.currentTimeMillis();
        fetchLampInfo();
    }

    /**
     * Dismisses any view and clears per-session state, including the LoginInfo login-called flag.
     * It leaves type, needLogin, maxShowTimes, the lamp texts and the persisted counters
     * unchanged.
     */
    public void reset(){
        Logger.debug("LampHorseInitializer", "reset entry!");
        if(lampView !=null){
            lampView.dismiss();
        }
        activity = null;
        directUrl = null;
        pendingLink = null;
        pendingExtra = null;
        lampId = 0;
        fetchTimedOut = false;
        startTime = -1;
        infoReady = false;
        loginDone = false;
        loginOk = false;
        loginWaitRetried = false;
        shown = false;
        LoginInfo.setLoginCalled(false);
    }

}
