/*
 * Static entry point of an Android analytics SDK. Callers record activity resumes and pauses, page
 * starts and ends, custom events, push launches, errors and social data. Most calls capture
 * timestamps or state on the calling thread and then hand the work to the shared executor taken
 * from EventDispatcher. Background tasks build JSON through JsonBuilder, store it through
 * UploadManager, and upload through SdkUtil or NetworkSender when policy or debug mode allows.
 * Static fields carry the shared state: the current activity and its resume time, the current page
 * and its start time, and flags for initialization, registration and a failed upload.
 */
package com.qihoo.sdk.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.qihoo.sdk.report.cache.LocalCacheManager;
import com.qihoo.sdk.report.common.ConfigStore;
import com.qihoo.sdk.report.common.DataCache;
import com.qihoo.sdk.report.common.DateStore;
import com.qihoo.sdk.report.common.ErrorHandler;
import com.qihoo.sdk.report.common.JsonBuilder;
import com.qihoo.sdk.report.common.LocalStore;
import com.qihoo.sdk.report.common.NetworkMonitor;
import com.qihoo.sdk.report.common.SdkContext;
import com.qihoo.sdk.report.common.SdkUtil;
import com.qihoo.sdk.report.common.SessionTracker;
import com.qihoo.sdk.report.event.EventDispatcher;
import com.qihoo.sdk.report.network.NetworkSender;
import com.qihoo.sdk.report.network.SurvivalService;
import com.qihoo.sdk.report.social.PlatformData;
import com.qihoo.sdk.report.upload.UploadManager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK的入口，所有功能都通过此类访问
 */
public class QHStatAgent {

    /**
     * Log tag passed to SdkUtil logging and to Log.w throughout the class.
     */
    public static final String TAG = "QHStatAgent";

    /**
     * Single instance returned by getQHStatAgent; every member is static, so this object carries
     * no state of its own.
     */
    private static QHStatAgent instance = new QHStatAgent();
    // Pageid记录当前界面；
    private static String pageId;
    // pageStartTime记录页面启动时刻。
    private static long pageStartTime;
    // 记录上次resume页面名称
    private static String currentActivity;
    // 记录上次resume时间戳
    private static long resumeTime;
    // 后台线程池
    static ExecutorService executor = EventDispatcher.executor;
    /**
     * Guards init: it is set true at the end of init whether or not setup succeeded.
     * reportPageEvent, onPageStart, reportPageDuration and onSocialEvent check it before calling
     * init.
     */
    private static boolean initialized = false;

    /**
     * Activity 是否自动采集页面浏览时长
     */
    private static boolean activityTrackEnabled = true;

    /**
     * Set around the immediate upload in tryReport so that a second connectivity or screen-on
     * callback arriving during that upload returns instead of starting another one.
     */
    private static boolean uploading = false;

    /**
     * Held in memory only: setChannel writes it and getChannel returns it, so it is null in a
     * process where setChannel has not yet been called.
     */
    private static String channel;

    /**
     * Set true by reportSession when SdkUtil.canUpload refuses an upload; tryReport reads it to
     * decide whether to upload at once when the network comes back.
     */
    private static boolean uploadFailed = false;

    /**
     * Holds the ErrorHandler singleton after onError(Context) has registered it.
     */
    private static ErrorHandler errorHandler;

    public static final String sdkVersion = "2.4.12s";

    private static boolean reportEnabled = true;

    /**
     * Defaults to false; it gates the "start is 0" warning in reportActivityPause and the stack
     * trace printed by onPushEvent's outer catch.
     */
    private static boolean loggingEnabled = false;


    /**
     * Private so that the eagerly created instance above stays the only one.
     */
    private QHStatAgent() {
    }

    /**
     * Starts SurvivalService with an explicit Intent; survivalFeedback's network handler is the
     * only caller in this class.
     */
    protected static void startSurvivalService(final Context c) {
        Intent serviceIntent = new Intent(c, SurvivalService.class);
        c.startService(serviceIntent);
    }

    /**
     * Builds the session JSON for the current user id from DataCache and saves it at level L5. It
     * then uploads at once if SdkUtil.canUpload allows; otherwise it logs the data and sets
     * uploadFailed so the network listener retries later.
     */
    private static void reportSession(Context context, Boolean isLast) {
        String userId = SdkUtil.getUserId(context);
        JSONObject data = DataCache.buildSessionData(context, userId, false);
        SdkUtil.log(TAG, data.toString());
        // The third argument is 3 for a last session and 0 otherwise. reportSessionIfNeeded calls
        // this only when isLast is true, so 3 is what gets stored.
        UploadManager.saveSession(context, data, isLast ? 3L : 0L, DataUploadLevel.L5);
        if (SdkUtil.canUpload(context)) {
            SdkUtil.uploadData(context, isLast);
        } else {
            SdkUtil.log("clientData", data.toString());
            uploadFailed = true;
        }
    }

    /**
     * Runs on the executor. Computes duration as endTime minus startTime (for example 1000 and
     * 4500 give 3500) and stores a page event if config flag 11 and shouldReport("activity") both
     * allow it. The event is uploaded at once only in debug mode.
     */
    private static void reportPageEvent(final Context context, final String pageId, final long startTime, final long endTime, final String durationInfo, final String costs, final AbTestTag abtestTag) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // This task can run before the app ever called init, so it initializes here
                    // rather than assuming setup is done.
                    if (!initialized) {
                        init(context);
                    }
                    long duration = endTime - startTime;
                    if (SdkContext.getConfig(context).isEnabled(11) && SdkContext.shouldReport(context, "activity")) {
                        String sLevelString = LocalStore.getString(context, "DataUploadLevel" + DataType.Page.name(), "L5");
                        JSONObject data = JsonBuilder.buildPageEvent(pageId, startTime, endTime, duration, durationInfo, null, 0L, costs, abtestTag);
                        SdkUtil.log(TAG, data.toString());
                        String userId = SessionTracker.getUserId(context);
                        UploadManager.savePageEvent(context, userId, data, DataUploadLevel.valueOf(sLevelString));
                        // Outside debug mode the event stays in local storage and waits for a
                        // later batch upload.
                        if (QHConfig.isDebugMode(context) && SdkUtil.canUpload(context)) {
                            SdkUtil.log("activityInfo", data.toString());
                            SdkUtil.uploadData(context, true);
                        }
                    } else {
                        SdkUtil.log(TAG, "ActivityFlag:" + SdkContext.getConfig(context).isEnabled(11) + ",shouldReport:" + SdkContext.shouldReport(context, "activity"));
                    }
                } catch (OutOfMemoryError oom) {// 内存不足时程序同样继续
                    SdkUtil.logException(TAG, "", oom);
                } catch (Exception e2) {
                    // SDK-internal failures are reported as "dcsdk" errors only when
                    // SdkUtil.hasFlag accepts the configured error level with 2. reportError then
                    // caps such reports at three.
                    if (SdkUtil.hasFlag(SdkContext.getErrorLevel(context), 2)) {
                        QHStatAgent.onError(context, SdkUtil.getStackTraceString(e2), "dcsdk");
                    }
                    SdkUtil.logException(TAG, "", e2);
                }
            }
        };
        // Every task here shares EventDispatcher's executor, so page, session, event and error
        // work all queue together.
        executor.execute(runnable);
    }

    /**
     * 获取QHStatAgent实例
     */
    public static QHStatAgent getQHStatAgent() {
        return instance;
    }

    /**
     * SDK初始化
     *
     * @param context
     */
    public static synchronized void init(final Context context) {
        // Runs under the class lock, and the flag makes every call after the first return
        // immediately.
        if (initialized) {
            return;
        }
        try {
            Context appContext;
            // Prefers the application context so the SDK does not hold on to an Activity; if
            // getApplicationContext throws, it falls back to the given context.
            try {
                appContext = context.getApplicationContext();
            } catch (Throwable e) {
                appContext = context;
            }
            // SdkContext is set up synchronously so that calls made on the caller thread right
            // after init, such as getAppContext and getConfig, find it ready; the heavier setup
            // below is deferred.
            SdkContext.initialize(appContext);

            final Context finalContext = appContext;
            // Order inside the task: config store, then network sender, then the connectivity
            // listener, then config sync. The local cache trigger is skipped in manual mode.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        ConfigStore.init(finalContext);
                        NetworkSender.init(finalContext);
                        startListener(finalContext);
                        SdkContext.syncConfig(finalContext);
                        if (!QHConfig.isManualMode(context)) {
                            LocalCacheManager.trigger(finalContext);
                        }
                    } catch (Throwable tr) {
                        ;
                    }
                }
            };
            executor.execute(runnable);
        } catch (Exception e2) {
            if (SdkUtil.hasFlag(SdkContext.getErrorLevel(context), 2)) {
                onError(context, SdkUtil.getStackTraceString(e2), "dcsdk");
            }
            SdkUtil.logException(TAG, "", e2);
        }

        // Set after scheduling the background setup, not after it finishes, so callers can run
        // while that setup is still queued.
        initialized = true;
    }

    /**
     * 在Activity的onResume中调用，上报Activity界面数据和时长
     *
     * @param context
     */
    public static void onResume(Context context) {
        // Once registerActivity has installed lifecycle callbacks, manual onResume calls do
        // nothing, so a resume is not counted twice. Here the name comes from
        // SdkUtil.getActivityName.
        if (!activityRegistered) {
            reportActivityResume(SdkContext.getAppContext(context), SdkUtil.getActivityName(context), System.currentTimeMillis());
        }
    }

    /**
     * 主动打点方式，用于记录Activity名称。<br>
     * 上报Activity界面数据和时长
     *
     * @param context
     * @param activityName Activity名称
     */
    public static void onResume(Context context, String activityName) {
        // Same as onResume(Context), but the caller supplies the activity name.
        if (!activityRegistered) {
            reportActivityResume(SdkContext.getAppContext(context), activityName, System.currentTimeMillis());
        }
    }

    /**
     * Stores the resume time and activity name on the caller thread, so that an onPause following
     * right after sees them before the queued task runs. Only the session check is deferred to the
     * executor.
     */
    private static void reportActivityResume(final Context context, final String activityName, final long pushTime) {

        try {
            resumeTime = pushTime;
            currentActivity = activityName;
            SdkUtil.log("Session", "onResume------->" + currentActivity);
        } catch (Exception e2) {
            SdkUtil.logException(TAG, "", e2);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The session check calls init, so it must run off the caller thread with the
                    // rest of the background work.
                    reportSessionIfNeeded(context, pushTime);
                } catch (java.lang.OutOfMemoryError e) {
                    SdkUtil.logException(TAG, "", e);
                } catch (Exception e2) {
                    if (SdkUtil.hasFlag(SdkContext.getErrorLevel(context), 2)) {
                        QHStatAgent.onError(context, SdkUtil.getStackTraceString(e2), "dcsdk");
                    }
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * Ensures init has run, then asks SessionTracker.onResume about this resume time. Only when it
     * returns true is a session saved through reportSession.
     */
    private static void reportSessionIfNeeded(Context context, long pushTime) {
        init(context);
        Boolean isLast = SessionTracker.onResume(context, pushTime);
        if (isLast) {
            reportSession(context, isLast);
        }
    }

    /**
     * 在Activity的onPause中调用
     */
    public static void onPause(Context context) {
        // The pause is attributed to currentActivity, the name recorded by the most recent resume,
        // not to the context passed in.
        if (!activityRegistered) {
            reportActivityPause(SdkContext.getAppContext(context), currentActivity, System.currentTimeMillis());
        }
    }

    private static void reportActivityPause(final Context context, final String activityName, final long stopTime) {

        // resumeTime is 0 until the first resume in this process, so a pause with no earlier
        // resume is dropped. A warning is logged only when logging is enabled.
        if (resumeTime <= 0) {
            if (isLoggingEnabled())
                Log.w(TAG, "start is 0");
            return;
        }

        // Copied into a final local before scheduling, so a resume that arrives before the task
        // runs cannot change the start time used for this pause.
        final long startTime = resumeTime;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // SessionTracker sees the pause before the page duration is recorded and the
                    // page event is queued.
                    SessionTracker.onPause(context, stopTime);
                    reportPageDuration(context, activityName, startTime, stopTime);
                } catch (Exception e2) {
                    if (SdkUtil.hasFlag(SdkContext.getErrorLevel(context), 2)) {
                        QHStatAgent.onError(context, SdkUtil.getStackTraceString(e2), "dcsdk");
                    }
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * 设置渠道号
     *
     * @param context
     * @param channel 渠道号
     */
    public static void setChannel(final Context context, final String channel) {
        // Runs on the caller thread, unlike setUserId and setTags. It writes the "ch" field into
        // the DataCache entry for the current user id.
        QHStatAgent.channel = channel;
        String userId = SdkUtil.getUserId(context);
        DataCache.setField(context, userId, "ch", channel);
    }

    /**
     * 获取渠道号
     *
     * @param context
     */
    public static String getChannel(final Context context) {
        // Returns only the in-memory value; the context argument is not used.
        return channel;
    }

    /**
     * 记录页面开始
     *
     * @param pageId 页面id
     */
    public static void onPageStart(Context context, String pageId) {
        // Only one page is tracked at a time: a second onPageStart before onPageEnd replaces both
        // the id and the start time.
        if (!initialized) {
            init(context);
        }
        pageStartTime = System.currentTimeMillis();
        QHStatAgent.pageId = pageId;
        SdkUtil.log("Page", "Start:" + pageId + "," + pageStartTime);
    }


    /**
     * 记录页面结束并上报
     *
     * @param pageId 页面id
     */
    public static void onPageEnd(final Context context, final String pageId) {
        // Defaults: no duration info, no costs, and AbTestTag.A.
        onPageEnd(context, pageId, null, null, AbTestTag.A);
    }

    /**
     * 记录页面结束并上报
     *
     * @param pageId       页面id
     * @param durationInfo 时长信息
     */
    public static void onPageEnd(final Context context, final String pageId, final String durationInfo) {
        onPageEnd(context, pageId, durationInfo, null, AbTestTag.A);
    }

    /**
     * 记录页面结束并上报
     *
     * @param pageId       页面id
     * @param durationInfo 时长信息
     * @param costs        业务耗时
     */
    public static void onPageEnd(final Context context, final String pageId, final String durationInfo, final String costs, final AbTestTag abtestTag) {
        // The start time is read but not cleared, so each later onPageEnd without a new start
        // measures from the same moment.
        long pageEndTime = System.currentTimeMillis();
        String startId = QHStatAgent.pageId;
        long startTime = QHStatAgent.pageStartTime;
        SdkUtil.log("Page", "End:" + pageId + "," + pageEndTime + ",startId=" + startId);

        // If the ended id differs, ignoring case, from the last started id, two events are
        // reported with the same times. Example: start "home" at 1000, end "detail" at 3000 gives
        // "home" 1000–3000 and "detail" 1000–3000. With no prior start, startId is null,
        // equalsIgnoreCase returns false, and a null-id event with start 0 is sent. A null pageId
        // throws NullPointerException on the caller thread.
        if (!pageId.equalsIgnoreCase(startId)) {
            reportPageEvent(SdkContext.getAppContext(context), startId, startTime, pageEndTime, durationInfo, costs, abtestTag);
        }
        reportPageEvent(SdkContext.getAppContext(context), pageId, startTime, pageEndTime, durationInfo, costs, abtestTag);
    }


    /**
     * 是否自动采集Activity页面时长
     *
     * @param context 上下文
     * @param enabled true为默认设置，false时不采集
     */
    public static void openActivityDurationTrack(Context context, boolean enabled) {
        // The flag affects only the page event in reportPageDuration; SessionTracker.recordPage
        // still runs when tracking is off.
        init(context);
        activityTrackEnabled = enabled;
    }

    /**
     * Runs on the executor via onError. For the "dcsdk" filter it keeps at most three reports per
     * value of SdkContext.errorReportCount: with the count at 3, a fourth call returns before
     * building any JSON. Other filters and null are not capped.
     */
    private static void reportError(final Context context, final String msg, final String filterLevel) {
        init(context);

        if (filterLevel != null && filterLevel.equalsIgnoreCase("dcsdk")) {// 只允许3次sdk错误上报
            if (SdkContext.errorReportCount >= 3) {
                return;
            } else {
                SdkContext.errorReportCount++;
            }
        }

        JSONObject data = JsonBuilder.buildError(msg, context, filterLevel);
        SdkUtil.log(TAG, data.toString());
        Context appContext = SdkContext.getAppContext(context);
        String userId = SessionTracker.getUserId(appContext);
        // The error is always stored first; it is uploaded at once only in debug mode and only
        // when SdkUtil.canUpload allows.
        UploadManager.saveError(appContext, userId, data, true);
        if (QHConfig.isDebugMode(appContext)) {
            if (SdkUtil.canUpload(appContext)) {
                SdkUtil.uploadData(context, true);
            }
        }
    }

    /**
     * 同步发送数据
     *
     * @param action
     * @param jsonData
     * @param actionName
     * @return 是否发送成功
     */
    private static boolean postReportData(Context context, String action, JSONObject jsonData, String actionName, long type) {
        // Wraps one JSON object as {action:[data]}, or as {action:{actionName:[data]}} when
        // actionName is set, and adds "type" only when type is above zero. Example: "event", null,
        // 1 gives {"event":[{...}],"type":1}. A JSONException is logged and the partly built
        // content is still sent. The caller gets NetworkSender.send's result; onPushEvent's
        // background task is the only caller.
        JSONObject content = new JSONObject();
        try {
            JSONArray dataArr = new JSONArray();
            dataArr.put(jsonData);
            if (actionName == null) {
                content.put(action, dataArr);
            } else {
                JSONObject subContent = new JSONObject();
                subContent.put(actionName, dataArr);
                content.put(action, subContent);
            }
            if (type > 0) {
                content.put("type", type);
            }

        } catch (JSONException e) {
            SdkUtil.logException(TAG, "", e);
        }
        SdkUtil.log(TAG, content.toString());
        // The local cache is triggered before the direct send.
        LocalCacheManager.trigger(context);
        return NetworkSender.send(context, content);
    }

    /**
     * Runs inside reportActivityPause's background task; duration is stopTime minus startTime, so
     * 5000 and 9000 record 4000 ms. The page event itself is queued as a further task by
     * reportPageEvent.
     */
    private static void reportPageDuration(Context context, final String pageId, long startTime, long stopTime) {
        if (!initialized) {
            init(context);
        }
        long duration = stopTime - startTime;
        SessionTracker.recordPage(context, pageId, duration, stopTime);
        if (activityTrackEnabled) {
            reportPageEvent(context, pageId, startTime, stopTime, null, null, AbTestTag.A);
        }
    }

    /**
     * 判断是否打印日志
     *
     * @return 是否打印日志
     */
    public static boolean isLoggingEnabled() {
        // Read by this class to decide on extra warnings and stack traces.
        return loggingEnabled;
    }

    /**
     * 设置是否打印日志，默认为false
     *
     * @param loggingEnabled true为开启
     */
    public static void setLoggingEnabled(boolean loggingEnabled) {
        // Stored in memory only; it is false again in every new process.
        QHStatAgent.loggingEnabled = loggingEnabled;
    }

    /**
     * Registered from init's background task. Connectivity changes and screen-on events call
     * tryReport when the network is available; screen-off does nothing.
     */
    private static void startListener(final Context context) {

        SdkUtil.log(TAG, "startListener");

        NetworkMonitor.register(context, new NetworkMonitor.NetworkListener() {

            @Override
            public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
                SdkUtil.log(TAG, "onConnectivityChanged:" + "networkIsAvailable=" + networkIsAvailable
                        + ",networkClass=" + networkClass);
                if (networkIsAvailable) {
                    tryReport();
                }
            }

            @Override
            public void onScreenOn(boolean networkIsAvailable, int networkClass) {
                SdkUtil.log(TAG, "onScreenOn:" + "networkIsAvailable=" + networkIsAvailable + ",networkClass="
                        + networkClass);
                if (networkIsAvailable) {
                    tryReport();
                }
            }

            @Override
            public void onScreenOff(boolean networkIsAvailable, int networkClass) {
            }

            // Does nothing unless StartDate is today. If LastSendDate is not today, it uploads at
            // once only after a failed upload, then returns. If a send already happened today, it
            // waits one second and uploads whatever is still cached.
            private void tryReport() {
                if (!DateStore.isToday(context, DateStore.DateKey.StartDate.name())) {
                    return;
                }
                if (!DateStore.isToday(context, DateStore.DateKey.LastSendDate.name())) {
                    if (uploadFailed) {// 立即上报
                        SdkUtil.log(TAG, "立即上报");

                        // The flag is cleared after uploadData returns, so the guard covers only
                        // callbacks that arrive while this synchronous upload is running.
                        if (uploading) {
                            return;
                        }
                        uploading = true;
                        SdkUtil.uploadData(context, true);
                        uploading = false;
                    }
                    return;
                }

                try {
                    // Sleeps on the listener's callback thread; an interruption lands in the catch
                    // below and skips this upload.
                    Thread.sleep(1000);
                    if (!UploadManager.isCacheEmpty(context)) {
                        SdkUtil.log(TAG, "has data, starting...");
                        SdkUtil.uploadData(context, false);
                    }
                } catch (Exception e) {
                    // ignore
                }

            }
        });
    }


    /**
     * 设置用户id信息
     *
     * @param context
     * @param userId  当前账户id
     */
    public static void setUserId(Context context, String userId) {
        // Both writes run on the executor: "uid" is persisted in LocalStore and "u" is set in the
        // DataCache entry keyed by SdkUtil.getUserId.
        final Context appContext = SdkContext.getAppContext(context);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LocalStore.putString(appContext, "uid", userId);
                DataCache.setField(appContext, SdkUtil.getUserId(appContext), "u", userId);
            }
        };
        executor.execute(runnable);
    }


    /**
     * 设置tag信息
     *
     * @param context
     * @param tags    标签
     */
    public static void setTags(Context context, String tags) {
        // Same pattern as setUserId, storing the value under "tag" in both LocalStore and
        // DataCache.
        final Context appContext = SdkContext.getAppContext(context);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LocalStore.putString(appContext, "tag", tags);
                DataCache.setField(appContext, SdkUtil.getUserId(appContext), "tag", tags);
            }
        };
        executor.execute(runnable);
    }

    /**
     * 保存附加tag信息
     *
     * @param context
     * @param tag
     * @param tagIndex
     */
    public static void setExtraTag(final Context context, final String tag, final ExtraTagIndex tagIndex) {
        // A null context only logs a warning and returns. The tag is persisted and cached in the
        // slot chosen by tagIndex, one of i1 to i10.
        if (context == null) {
            SdkUtil.warn(TAG, "参数context为空值，请传入非空值");
            return;
        }
        final Context appContext = SdkContext.getAppContext(context);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LocalStore.putExtraTag(appContext, tag, tagIndex);
                DataCache.setExtraTag(appContext, tag, tagIndex, null);
            }
        };
        executor.execute(runnable);
    }

    /**
     * 上报启动事件，用于记录app开启原因。<br>
     * <p>
     * <code>String id="xxx";</code><br>
     * <code>long type=1;</code><br>
     * <code>QHStatAgent.onPushEvent(this, id, type);</code><br>
     *
     * @param context
     * @param id      启动原因id
     * @param type    启动原因类型
     */
    public static void onPushEvent(final Context context, String id, final long type) {
        // Delegates with a null label.
        onPushEvent(context, id, type, null);
    }

    /**
     * 上报启动事件，用于记录app开启原因。<br>
     * <p>
     * <code>String id="xxx";</code><br>
     * <code>long type=1;</code><br>
     * <code>QHStatAgent.onPushEvent(this, id, type, null);</code><br>
     *
     * @param context
     * @param id      启动原因id
     * @param type    启动原因类型
     * @param label   标签
     */
    public static void onPushEvent(final Context context, String id, final long type, String label) {
        // The map and timestamp are built on the caller thread, so the event carries the moment of
        // the call rather than the moment the task runs; type is stored as its decimal string.
        try {
            final Context appContext = SdkContext.getAppContext(context);
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", id);
            map.put("type", "" + type);
            map.put("label", label);

            final long timestamp = System.currentTimeMillis();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only UploadManager and NetworkSender are initialized here, not the full
                        // init, so push events can be recorded with that minimal setup.
                        if (!UploadManager.isInitialized()) {
                            UploadManager.init(appContext);
                        }
                        if (!NetworkSender.isInitialized()) {
                            NetworkSender.init(appContext);
                        }

                        if (SdkContext.getConfig(appContext).isEnabled(16)) {
                            JSONObject data = JsonBuilder.buildEvent(appContext, "__DC_PUSH__", null, map, 1, null, null, timestamp);

                            // In recorder or manual mode the event is only stored locally at L5
                            // and no network call is made.
                            if (QHConfig.isRecorderMode() || QHConfig.isManualMode(appContext)) {// 直接记录到本地
                                UploadManager.saveEvent(appContext, data, false, DataUploadLevel.L5);
                                return;
                            }

                            // Push types 1 and 3 send "type":1; any other type passes 0, which
                            // postReportData leaves out. Example: type 3 adds "type":1, type 2
                            // adds nothing.
                            boolean postResult = postReportData(appContext, "event", data, null, type == 1 || type == 3 ? 1 : 0L);
                            // A failed send is cached locally unless
                            // QHConfig.isPerformanceLevel(2) holds, in which case the event is
                            // dropped.
                            if (!postResult) {// 发送失败，加入缓存
                                if (QHConfig.isPerformanceLevel(2)) {
                                    return;
                                }
                                SdkUtil.log(TAG, "发送失败，加入本地缓存");
                                UploadManager.saveEvent(appContext, data, false, DataUploadLevel.L5);
                            }
                        }
                    } catch (java.lang.OutOfMemoryError e) {
                        SdkUtil.logException(TAG, "", e);
                    } catch (Exception e2) {
                        if (SdkUtil.hasFlag(SdkContext.getErrorLevel(appContext), 2)) {
                            QHStatAgent.onError(appContext, SdkUtil.getStackTraceString(e2), "dcsdk");
                        }
                        SdkUtil.logException(TAG, "", e2);
                    }
                }
            };
            executor.execute(runnable);
        } catch (Exception e) {
            if (QHStatAgent.isLoggingEnabled())
                e.printStackTrace();
        }

    }

    /**
     * 采集系统错误信息
     *
     * @param context
     */
    public static void onError(Context context) {
        // Ensures init has run, then registers the ErrorHandler singleton with the application
        // context on the executor.
        init(context);
        final Context appContext = SdkContext.getAppContext(context);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                errorHandler = ErrorHandler.getInstance();
                errorHandler.register(appContext);
            }
        });
        // The Thread is passed to the executor as a plain Runnable, so its run method executes on
        // a pool thread and the Thread itself is never started.
        executor.execute(t);
    }

    /**
     * 上报错误信息。<br>
     * <p>
     * <code>try { </code><br>
     * <code>&nbsp;&nbsp;&nbsp;&nbsp;if (a = null) { </code><br>
     * <code>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;System.out.println(a.length); </code><br>
     * <code>&nbsp;&nbsp;&nbsp;&nbsp;} </code><br>
     * <code>} catch (Exception e) { </code><br>
     * <code>&nbsp;&nbsp;&nbsp;&nbsp;String msg=a==null?"a is null":""; </code><br>
     * <code>&nbsp;&nbsp;&nbsp;&nbsp;QHStatAgent.onError(this, msg+"\n"+Log.getStackTraceString(e)); </code><br>
     * <code>} </code><br>
     *
     * @param context
     * @param msg     错误信息
     */
    public static void onError(final Context context, final String msg) {
        // A null filter level keeps the report outside the three-report cap that reportError
        // applies to "dcsdk".
        onError(context, msg, null);
    }

    /**
     * 上报错误信息。<br>
     *
     * @param context
     * @param msg     错误信息
     */
    public static void onError(final Context context, final String msg, final String filterLevel) {
        // Every Throwable from reportError is only logged here, never passed back into onError, so
        // a failure while reporting an error cannot trigger another report.
        final Context appContext = SdkContext.getAppContext(context);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    reportError(appContext, msg, filterLevel);
                } catch (Throwable tr) {
                    SdkUtil.logException(TAG, "", tr);
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * Set by the first onActivityResumed callback; until then, a pause callback shows that
     * registration happened after the current activity had already resumed.
     */
    private static boolean activityResumed = false;
    /**
     * Once true, manual onResume and onPause calls are ignored. It is set before the API level
     * check, so on devices below API 14 the manual calls are switched off too.
     */
    private static boolean activityRegistered = false;
    /**
     * Makes survivalFeedback register its network listener only once per process.
     */
    private static boolean survivalRegistered = false;

    /**
     * 注册Activity生命周期回调，仅在 API 14 及以上生效
     *
     * @param application 要采集Activity的Application对象
     */
    public static void registerActivity(Application application) {
        SdkUtil.log("registerActivity", "init");

        if (application == null)
            return;
        if (activityRegistered)
            return;

        activityRegistered = true;

        // Registration time in wall-clock ms, used as the resume time for an activity that was
        // already resumed when registration happened; elapsedRealtime is used only to log how long
        // that took.
        final long realtime = System.currentTimeMillis();

        final long elapsedRealtime = SystemClock.elapsedRealtime();

        // Below API 14 registerActivityLifecycleCallbacks does not exist, so it returns here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityPaused(Activity activity) {
                final Context context = SdkContext.getAppContext(activity);
                final String name = activity.getLocalClassName();

                SdkUtil.log("registerActivity", "onActivityPaused:" + name);

                if (!activityResumed) {
                    reportActivityResume(context, name, realtime);
                    long end = SystemClock.elapsedRealtime();
                    SdkUtil.log("registerActivity", "是在onResume之后调用的初始化。需要补上onResume(" + realtime + "),使用时长为:" + (end - elapsedRealtime));
                }

                // The pause uses the name from this callback's activity rather than
                // currentActivity.
                reportActivityPause(context, name, System.currentTimeMillis());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set before recording the resume, so a later pause no longer needs a resume to be
                // filled in.
                activityResumed = true;
                final String name = activity.getLocalClassName();
                SdkUtil.log("registerActivity", "onActivityResumed:" + name);
                reportActivityResume(SdkContext.getAppContext(activity), name, System.currentTimeMillis());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    /**
     * 修改本地上报方式
     *
     * @param context
     * @param reportType 本地上报方式，0或1
     */
    @SuppressLint("InlinedApi")
    public static void setDefaultReportPolicy(Context context, int reportType) {
        // Only 0 and 1 are accepted; any other value is ignored without a message. Changing from 0
        // to 1 uploads pending data right away, and changing from 1 to 0 applies the batch policy.
        // The new value is then stored in ConfigStore under "local_report_policy", even when it
        // matches the old one.
        init(context);
        final Context appContext = SdkContext.getAppContext(context);
        SdkUtil.log("reportType", "" + reportType);

        if (reportType == 0 || reportType == 1) {
            if ((reportType == 1) && (SdkUtil.getReportPolicy(appContext) == 0)) {
                SdkUtil.uploadData(appContext, false);
            } else if ((reportType == 0) && (SdkUtil.getReportPolicy(appContext) == 1)) {
                SdkUtil.applyBatchPolicy(appContext);
            }
            ConfigStore.put(appContext, "local_report_policy", Long.valueOf(reportType));
        }
    }

    /**
     * 网络变化或亮屏时上报存活状态
     */
    public static void survivalFeedback(final Context context) {
        final Context appContext = SdkContext.getAppContext(context);
        // Unlike startListener, this handler runs on every connectivity change or screen-on event,
        // whatever the network availability.
        SdkUtil.log("survivalFeedback", "registed=" + survivalRegistered);
        if (survivalRegistered) {
            return;
        }

        NetworkMonitor.register(appContext, new NetworkMonitor.NetworkListener() {

            @Override
            public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {

                SdkUtil.log("survivalFeedback", "onConnectivityChanged:" + "networkIsAvailable=" + networkIsAvailable
                        + ",networkClass=" + networkClass);
                handleNetwork(networkIsAvailable, networkClass);
            }

            @Override
            public void onScreenOn(boolean networkIsAvailable, int networkClass) {
                SdkUtil.log("survivalFeedback", "onScreenOn:" + "networkIsAvailable=" + networkIsAvailable + ",networkClass="
                        + networkClass);
                handleNetwork(networkIsAvailable, networkClass);
            }

            @Override
            public void onScreenOff(boolean networkIsAvailable, int networkClass) {

            }

            // Manual mode disables the survival report entirely. Debug mode starts the service on
            // every event, skipping the daily checks.
            private void handleNetwork(boolean networkIsAvailable, int networkClass) {
                SdkUtil.log("survivalFeedback", "当前网络名称：" + networkClass + ",networkIsAvailable:" + networkIsAvailable);
                try {
                    Context context = appContext;
                    if (QHConfig.isManualMode(context)) {
                        return;
                    }

                    if (QHConfig.isDebugMode(context)) {
                        SdkUtil.log("survivalFeedback", "当前开启了调试模式");
                        startSurvivalService(context);
                        return;
                    }

                    // On Wi-Fi the service starts at most once per day. Other
                    // classes also require the survival send time to be reached.
                    if (networkClass == NetworkMonitor.WIFI) {
                        if (isSurvivalSentToday(context)) {
                            return;
                        }

                        startSurvivalService(context);
                    } else {
                        // This if has no else: when the survival send time has not been reached,
                        // nothing happens. Once it has been reached, the service starts only if no
                        // survival send has been recorded for today.
                        if (isSurvivalTimeReached(context))
                            if (isSurvivalSentToday(context)) {
                                return;
                            } else {
                                startSurvivalService(context);
                            }
                    }
                } catch (Exception e) {
                    SdkUtil.logException(TAG, "", e);
                }
            }
        });
        survivalRegistered = true;
    }

    /**
     * True when the stored SurvivalSendDate falls on today, according to DateStore.
     */
    private static boolean isSurvivalSentToday(Context context) {
        return DateStore.isToday(context, DateStore.DateKey.SurvivalSendDate.name());
    }

    /**
     * Compares the stored SurvivalSendTime against the threshold from
     * SdkContext.getSurvivalSendTime.
     */
    private static boolean isSurvivalTimeReached(Context context) {
        return DateStore.isTimeReached(context, DateStore.DateKey.SurvivalSendTime.name(), SdkContext.getSurvivalSendTime(context));
    }

    /**
     * Passed through unchanged to EventDispatcher; the overloads that don't take one use A.
     */
    public static enum SamplingPlan {
        A, B
    }

    /**
     * The shorter overloads default to value 1, level L5, plan A, and null costs and AbTestTag.
     * Page events, by contrast, default to AbTestTag.A.
     */
    public static void onEvent(Context context, String eventName) {
        dispatchEvent(context, eventName, null, null, 1, DataUploadLevel.L5, SamplingPlan.A, null, null);
    }

    public static void onEvent(Context context, String eventName, int value) {
        dispatchEvent(context, eventName, null, null, value, DataUploadLevel.L5, SamplingPlan.A, null, null);
    }

    public static void onEvent(Context context, String eventName, String eventContent, int value) {
        dispatchEvent(context, eventName, eventContent, null, value, DataUploadLevel.L5, SamplingPlan.A, null, null);
    }

    public static void onEvent(Context context, String eventName, String eventContent, int value, DataUploadLevel dataUploadLevel, SamplingPlan samplingPlan) {
        dispatchEvent(context, eventName, eventContent, null, value, dataUploadLevel, samplingPlan, null, null);
    }

    public static void onEvent(Context context, String eventName, HashMap map) {
        dispatchEvent(context, eventName, null, map, 1, DataUploadLevel.L5, SamplingPlan.A, null, null);
    }

    public static void onEvent(Context context, String eventName, HashMap map, int value) {
        dispatchEvent(context, eventName, null, map, value, DataUploadLevel.L5, SamplingPlan.A, null, null);
    }

    public static void onEvent(Context context, String eventName, HashMap map, int value, DataUploadLevel dataUploadLevel, SamplingPlan samplingPlan) {
        dispatchEvent(context, eventName, null, map, value, dataUploadLevel, samplingPlan, null, null);
    }

    public static void onEvent(Context context, String eventName, HashMap map, int value, DataUploadLevel dataUploadLevel, SamplingPlan samplingPlan, String costs, AbTestTag abTestTag) {
        dispatchEvent(context, eventName, null, map, value, dataUploadLevel, samplingPlan, costs, abTestTag);
    }

    /**
     * Goes through the same dispatchEvent call, with the same defaults, as the matching onEvent
     * overloads.
     */
    public static void onStatusEvent(Context context, String eventName, int value) {
        dispatchEvent(context, eventName, null, null, value, DataUploadLevel.L5, SamplingPlan.A, null, null);
    }

    public static void onStatusEvent(Context context, String eventName, String eventContent, int value) {
        dispatchEvent(context, eventName, eventContent, null, value, DataUploadLevel.L5, SamplingPlan.A, null, null);
    }

    public static void onStatusEvent(Context context, String eventName, String eventContent, int value, SamplingPlan samplingPlan, String costs, AbTestTag abTestTag) {
        dispatchEvent(context, eventName, eventContent, null, value, DataUploadLevel.L5, samplingPlan, costs, abTestTag);
    }

    /**
     * Every onEvent, onStatusEvent and onDownEvent call ends here and is forwarded unchanged to
     * EventDispatcher.dispatch.
     */
    private static void dispatchEvent(Context context, String eventName, String eventContent, HashMap map, int value, DataUploadLevel dataUploadLevel, SamplingPlan samplingPlan, String costs, AbTestTag abTestTag) {
        EventDispatcher.dispatch(context, eventName, eventContent, map, value, dataUploadLevel, samplingPlan, costs, abTestTag);
    }


    /**
     * Packs the parameters under short keys, with contentNameIndex converted to a string under
     * "type", and sends them as event "__DC_DOWN__" with value 1 at the given level and plan.
     */
    public static void onDownEvent(Context context, String si, long contentNameIndex, String fileMd5, String downPos, String activityType, String rid, String label, DataUploadLevel dataUploadLevel, SamplingPlan samplingPlan) {
        HashMap map = new HashMap();
        map.put("si", si);
        map.put("type", String.valueOf(contentNameIndex));
        map.put("fm", fileMd5);
        map.put("pos", downPos);
        map.put("at", activityType);
        map.put("rid", rid);
        map.put("label", label);
        onEvent(context, "__DC_DOWN__", map, 1, dataUploadLevel, samplingPlan);
    }

    /**
     * init runs on the caller thread if needed; the background task stores the event under
     * "social" only when config flag 17 is enabled.
     */
    public static void onSocialEvent(Context context, PlatformData data) {
        final Context appContext = SdkContext.getAppContext(context);
        final PlatformData finalData = data;
        if (!QHStatAgent.initialized) {
            QHStatAgent.init(context);
        }

        Runnable runnable = new Runnable() {
            public void run() {
                String msg = "";

                try {
                    if (SdkContext.getConfig(appContext).isEnabled(17)) {
                        JSONObject socialEventContent = JsonBuilder.buildSocialEvent(finalData);
                        UploadManager.saveSocialEvent(appContext, socialEventContent, "social");
                        // The debug-mode upload has its own catch, so an upload failure is only
                        // logged and never reaches the error-reporting path.
                        if (QHConfig.isDebugMode(appContext) && SdkUtil.canUpload(appContext)) {
                            try {
                                SdkUtil.uploadData(appContext, true);
                            } catch (Exception e) {
                                SdkUtil.log("QHStatAgent", "fail to post socialEventContent");
                            }
                        }
                    }
                } catch (java.lang.OutOfMemoryError oom) {
                    SdkUtil.logException(QHStatAgent.TAG, msg, oom);
                } catch (Exception e2) {
                    if (SdkUtil.hasFlag(SdkContext.getErrorLevel(appContext), 2)) {
                        QHStatAgent.onError(appContext, SdkUtil.getStackTraceString(e2), "dcsdk");
                    }

                    msg = "Exception occurred in onSocialEvent()";
                    SdkUtil.logException(QHStatAgent.TAG, msg, e2);
                }

            }
        };
        executor.execute(runnable);
    }

    public static String getM2(Context context) {
        return SdkUtil.getM2(context);
    }

    /**
     * 手动上报数据
     *
     * @param context
     */
    public static void upload(Context context) {
        // Ensures init has run, then asks SdkUtil for a manual upload.
        init(context);
        SdkUtil.manualUpload(context, true);
    }

    /**
     * Its name forms the LocalStore key "DataUploadLevelPage" that reportPageEvent reads.
     */
    public static enum DataType {
        Page;
    }

    /**
     * Stored by name in LocalStore and parsed back with valueOf, so renaming a constant makes
     * values stored under the old name throw when parsed.
     */
    public static enum DataUploadLevel {
        L1, L5, L9
    }

    /**
     * Ten extra-tag slots, i1 to i10, that setExtraTag hands to LocalStore and DataCache.
     */
    public static enum ExtraTagIndex {
        i1,
        i2,
        i3,
        i4,
        i5,
        i6,
        i7,
        i8,
        i9,
        i10,
    }
}
