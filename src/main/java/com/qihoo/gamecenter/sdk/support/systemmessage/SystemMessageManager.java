/*
 * Polls a server for system messages on a randomized timer and shows each new message in turn as a
 * popup banner. A single Handler drives the loop: message 1 runs a query, and message 2 shows the
 * next queued banner. A query result either queues banners, which are shown one after another
 * until the queue drains and the next query is timed, or schedules the next query directly. The
 * result also triggers broadcasts for service, benefit, wallet and gift updates. A background
 * thread broadcasts foreground/background state each second, and the receiver here pauses or
 * resumes the loop from those broadcasts. Read message ids that could not be reported are kept per
 * user in preferences and retried after every query.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LifeCycleListenerManager;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.support.popup.PopupController;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MarkReadedTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.PendingTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.QueryMessageTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageWindowManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Process-wide singleton obtained through getInstance; all scheduling state below lives in this
 * one instance.
 */
public class SystemMessageManager {

    /**
     * Created lazily by startQueryThread and dropped by stopQueryThread when the SDK is destroyed.
     */
    private QueryThread queryThread;

    /**
     * FIFO of SystemMessage objects still waiting for a banner; filled by onNewMessages and
     * drained one at a time by pollPendingMessage.
     */
    private List pendingMessages = new ArrayList();
    private boolean hasNewMessage = false;

    /**
     * Handler bound to the looper of the thread that first builds the singleton; what 1 means run
     * a query, and what 2 means show the next pending banner.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (1 == message.what) {
                doQuerySystemMessage(appContext);
            } else if (2 == message.what) {
                doPopupMessageWindow(appContext);
            }
        }
    };

    private MessageWindowManager popupWindow = new MessageWindowManager();
    /**
     * When a banner is hidden, the next banner is scheduled popupMsgInterval later, so queued
     * messages appear 3000 ms apart.
     */
    private MessageWindowManager.OnHideListener popupListener = new MessageWindowManager.OnHideListener() {
        @Override
        public void onMessageHidden(SystemMessage msg) {
            Message message = new Message();
            message.what = 2;
            // scheduleMessage drops any other queued what 2 first, so only one popup step is ever
            // pending.
            scheduleMessage(message, popupMsgInterval);
        }
    };

    private LifeCycleListenerManager.LifeCycleListener lifecycleListener;

    private Context appContext;
    private static SystemMessageManager instance;

    /**
     * Static, so the customer-service flag is shared by all callers; set when a query reports a
     * new service message and cleared only through setCustomerServiceNew.
     */
    private static boolean customerServiceNew = false;

    /**
     * Wall-clock time of the last query callback; -1 means no query has answered yet, which makes
     * startQuery and doPopupMessageWindow schedule without delay.
     */
    private long lastQueryTime = -1;

    /**
     * Cached preferences instance shared across instances; created on first use by getPreferences.
     */
    private static SharedPreferences sharedPreferences;

    private static final long popupMsgInterval = 3000;

    /**
     * In-memory copy of the read-id cache, valid only while readedMessageUserId matches the
     * current user id.
     */
    private Set readedMessageIds = null;

    private String readedMessageUserId = null;

    /**
     * Lazily seeded by initRandom and reused for every interval computation.
     */
    private Random random = null;

    /**
     * Non-null exactly while the foreground/background receiver is registered.
     */
    private BroadcastReceiver topTaskReceiver = null;

    private SystemMessageManager(Context appContext) {
        // Keeping only the application context means the singleton holds no activity reference.
        this.appContext = appContext.getApplicationContext();
        this.popupWindow.setListener(popupListener);
    }

    /**
     * The context passed on the first call fixes appContext; later calls ignore their argument.
     */
    public static synchronized SystemMessageManager getInstance(Context context) {
        if (null == instance) {
            instance = new SystemMessageManager(context);
        }
        return instance;
    }

    /**
     * True while a message list is on screen; startQuery and the foreground receiver both refuse
     * to start polling while it is set.
     */
    private boolean listShowing = false;

    /**
     * Guards against starting a second polling chain; doStopQuery2 clears it and startQuery or the
     * foreground receiver sets it.
     */
    private boolean queryStarted = false;

    /**
     * Non-null while a query is in flight; doQuerySystemMessage uses it to avoid overlapping
     * requests and the callback resets it.
     */
    private QueryMessageTask recentQueryTask = null;

    private PendingTask pendingTask = null;

    /**
     * Showing the list stops polling and drops queued banners; hiding it restarts polling with the
     * usual delay rules.
     */
    public void setListShowing(boolean show) {
        listShowing = show;
        if (show) {
            stopQuery();
        } else {
            startQuery();
        }
    }

    public boolean getCustomerServiceNew() {
        return customerServiceNew;
    }

    public void setCustomerServiceNew(boolean noticeCount) {
        customerServiceNew = noticeCount;
    }

    /**
     * True when the id is in the cached read-id set for the current user, which is loaded from
     * preferences on first use.
     */
    public boolean isMessageReaded(String id) {
        Set messageIds = loadCachedReadedMsgIds();
        return messageIds.contains(id);
    }

    /**
     * Always makes sure the receiver and the foreground thread are running, even when the checks
     * below end the call early.
     */
    public void startQuery() {
        Logger.debug("SystemMessageMgr", "startQuerySysMsg Entry!");
        registerTopReceiver();
        startQueryThread();

        if (listShowing) {
            Logger.debug("SystemMessageMgr", "startQuerySysMsg list showing return!");
            return;
        }

        if (queryStarted) {
            Logger.debug("SystemMessageMgr", "startQuerySysMsg already started return!");
            return;
        }

        // With the feature disabled, the receiver and thread stay up but no query is scheduled.
        if (!FeatureChecker.isSystemMessageEnabled(appContext))
            return;

        // Delay is the unexpired part of the query interval; e.g. last query 20000 ms ago with a
        // 60000 ms interval gives 40000 ms, and 70000 ms ago gives 0.
        long delayMills = 0;
        if (-1 != lastQueryTime) {
            long past = System.currentTimeMillis() - lastQueryTime;
            long configQueryInterval = computeQueryInterval();
            delayMills = past < configQueryInterval ? configQueryInterval - past : 0;
        }

        Logger.debug("SystemMessageMgr", "call stop query in startQuerySysMsg() line184.");
        // Clears any pending query or popup steps, but passes false so queued banners are kept for
        // later.
        doStopQuery2(false);

        Message message = new Message();
        message.what = 1;
        scheduleMessage(message, delayMills);

        // Set after scheduling so that a foreground broadcast arriving meanwhile does not start a
        // second chain.
        queryStarted = true;
    }

    /**
     * Stops both handler steps and also empties the banner queue.
     */
    public void stopQuery() {
        doStopQuery2(true);
    }

    private void onNewMessages(List messages) {
        // Each new message waits here for its banner, which doPopupMessageWindow shows in turn.
        pendingMessages.addAll(messages);
    }

    /**
     * Runs on the handler thread for what 1; either reschedules itself or starts one
     * QueryMessageTask whose callback decides the next step.
     */
    private void doQuerySystemMessage(final Context appContext) {
        // With no network or an unfinished query, no request is sent; the check just retries after
        // a fresh random interval.
        if (!NetworkUtils.isNetworkAvailable(appContext) || recentQueryTask != null) {
            Logger.debug("SystemMessageMgr", "doQuerySystemMessage net work not available or already send a query");
            Message message = new Message();
            message.what = 1;
            long interval = computeQueryInterval();
            Logger.debug("SystemMessageMgr", "new query sysmsg interval = ", interval);
            scheduleMessage(message, interval);
            return;
        }

        recentQueryTask = new QueryMessageTask(appContext, new TaskCallbacks.TaskListener<QueryMessageTask.QueryMessageResult>() {
            @Override
            public void onTaskResult(int taskName, String code, QueryMessageTask.QueryMessageResult result) {
                Logger.debug("SystemMessageMgr", "query recent msg resutl entry!");
                // Stamped on every answer, including a null result, so the next delay is measured
                // from here.
                lastQueryTime = System.currentTimeMillis();
                if (null != result) {
                    List items = result.getMessages();
                    // New messages switch the loop to popup mode; the next query is not scheduled
                    // here, but only once the banner queue drains in doPopupMessageWindow.
                    if (null != items && items.size() > 0) {
                        hasNewMessage = true;
                        onNewMessages(items);

                        Message message = new Message();
                        message.what = 2;
                        scheduleMessage(message, 0);

                        // The broadcast carries this app's package name so receivers can tell
                        // which host app received the message.
                        Intent newMessageIntent = new Intent("action_receive_new_system_message");
                        newMessageIntent.putExtra("packagename", appContext.getPackageName());
                        appContext.sendBroadcast(newMessageIntent);
                        Logger.debug("SystemMessageMgr", "new system message, send broadcast");
                    }

                    if (result.hasNewServiceMessage()) {
                        Intent intent = new Intent("action_receive_new_service_message");
                        intent.putExtra("packagename", appContext.getPackageName());
                        appContext.sendBroadcast(intent);
                        customerServiceNew = true;
                        Logger.debug("SystemMessageMgr", "new customer service, send broadcast");
                    }

                    // The benefit version is stored under one key for all users, unlike the wallet
                    // and gift versions below, which append the user id.
                    String benefitVersion = result.getBenefitVersion();
                    if (!TextUtils.isEmpty(benefitVersion)) {
                        String lastBenefitVersion = PrefsUtils.getString(appContext, "last_benefit_ver", "");
                        // A broadcast fires only for a non-empty version that differs
                        // case-insensitively from the stored one; e.g. stored "3", received "3" is
                        // silent, while received "4" broadcasts and stores "4".
                        if (!lastBenefitVersion.equalsIgnoreCase(benefitVersion)) {
                            Intent benefitIntent = new Intent("action_receive_new_benefit_message");
                            benefitIntent.putExtra("packagename", appContext.getPackageName());
                            appContext.sendBroadcast(benefitIntent);
                            Logger.debug("SystemMessageMgr", "new benefit message, send broadcast");
                        }
                    }
                    Logger.debug("SystemMessageMgr", "save new benefit version: ", benefitVersion);
                    // A missing version is stored as an empty string, so the next non-empty
                    // version always differs and broadcasts.
                    if (null == benefitVersion)
                        benefitVersion = "";
                    PrefsUtils.putString(appContext, "last_benefit_ver", benefitVersion);

                    String walletVersion = result.getWalletVersion();
                    if (!TextUtils.isEmpty(walletVersion)) {
                        // Keyed by user id, so switching accounts compares against that user's own
                        // last wallet version.
                        String lastWalletVersion = PrefsUtils.getString(appContext, "last_wallet_ver" + SdkConfig.getUserId(), "");
                        if (!lastWalletVersion.equalsIgnoreCase(walletVersion)) {
                            Intent walletIntent = new Intent("action_receive_new_paysale_message");
                            walletIntent.putExtra("packagename", appContext.getPackageName());
                            appContext.sendBroadcast(walletIntent);
                            Logger.debug("SystemMessageMgr", "new wallet message, send broadcast");
                        }
                    }
                    Logger.debug("SystemMessageMgr", "save new wallet version: ", walletVersion);
                    if (null == walletVersion)
                        walletVersion = "";
                    PrefsUtils.putString(appContext, "last_wallet_ver" + SdkConfig.getUserId(), walletVersion);

                    String giftVersion = result.getGiftVersion();
                    if (!TextUtils.isEmpty(giftVersion)) {
                        String lastGiftVersion = PrefsUtils.getString(appContext, "last_gift_ver" + SdkConfig.getUserId(), "");
                        if (!lastGiftVersion.equalsIgnoreCase(giftVersion)) {
                            Intent mygiftIntent = new Intent("action_receive_new_mygift_message");
                            mygiftIntent.putExtra("packagename", appContext.getPackageName());
                            appContext.sendBroadcast(mygiftIntent);
                            Logger.debug("SystemMessageMgr", "new gift message, send broadcast");
                        }
                    }
                    Logger.debug("SystemMessageMgr", "save new gift version: ", giftVersion);
                    if (null == giftVersion)
                        giftVersion = "";
                    PrefsUtils.putString(appContext, "last_gift_ver" + SdkConfig.getUserId(), giftVersion);
                }

                // With nothing queued, no popup chain will run, so the callback schedules the next
                // query itself.
                if (pendingMessages.isEmpty()) {
                    hasNewMessage = false;
                    Message message = new Message();
                    message.what = 1;
                    long interval = computeQueryInterval();
                    Logger.debug("SystemMessageMgr", "new query sysmsg interval = ", interval);
                    scheduleMessage(message, interval);
                }

                Logger.debug("SystemMessageMgr", "check readed msg id cache!");
                // Every answered query also retries reporting any read ids left in the cache.
                Set cachedReadedIds = loadCachedReadedMsgIds();
                if (null != cachedReadedIds && !cachedReadedIds.isEmpty()) {
                    reportReadedMessages(cachedReadedIds);
                }

                // Cleared last, so a query step that fires during this callback still sees a
                // request in flight and backs off.
                recentQueryTask = null;
            }
        });
        // The current user id is passed as the task argument on every query.
        recentQueryTask.execute(SdkConfig.getUserId());
    }

    /**
     * Merges a comma-separated id string into the per-user cache; it is used when reporting read
     * ids fails, so they are retried after the next query.
     */
    private void cacheReadedMsgIds(String messageIds) {
        Logger.debug("SystemMessageMgr", "cacheReadedMsgId Entry! ids = ", messageIds);

        if (TextUtils.isEmpty(messageIds)) {
            return;
        }

        // Empty pieces, such as the one after a trailing comma, are skipped below, so "a,b,"
        // caches only a and b.
        String[] ids = messageIds.split(",");
        if (null == ids || ids.length <= 0) {
            return;
        }

        boolean cacheModified = false;
        Set cacheIds = loadCachedReadedMsgIds();
        for (String id : ids) {
            if (!TextUtils.isEmpty(id)) {
                if (!cacheIds.contains(id)) {
                    cacheIds.add(id);
                    cacheModified = true;
                }
            }
        }

        // Preferences are rewritten only when at least one id was actually added.
        if (cacheModified) {
            saveReadedMsgIds(cacheIds);
        }
    }

    /**
     * Writes the set as ids each followed by a comma, e.g. {a,b} becomes "a,b,", and makes it the
     * in-memory cache.
     */
    private void saveReadedMsgIds(Set ids) {
        if (null == ids) {
            ids = new HashSet();
        }
        StringBuilder idBuffer = new StringBuilder();

        for (Object id : ids) {
            idBuffer.append(id).append(",");
        }
        readedMessageIds = ids;
        // The key includes the current user id, so each account keeps its own list.
        saveString("readed_message_id_" + SdkConfig.getUserId(), idBuffer.toString());
    }

    /**
     * Joins the non-empty ids of the set into a comma-terminated string and reports them; an empty
     * set, or a set holding only empty strings, sends nothing.
     */
    public void reportReadedMessages(Set ids) {
        if (null == appContext || null == ids || ids.isEmpty()) {
            return;
        }

        Iterator iter = ids.iterator();
        StringBuilder serverIds = new StringBuilder();
        while (iter.hasNext()) {
            // Ids are cast to String, so the set must hold only strings.
            String id = (String) iter.next();

            if (TextUtils.isEmpty(id))
                continue;

            serverIds.append(id).append(",");
        }

        if (serverIds.length() <= 0)
            return;

        String markReadedIds = serverIds.toString();
        reportReadedIds(appContext, markReadedIds);
    }

    /**
     * On success, with a result code of 0, the ids leave the cache; on a null result or any other
     * code, they are merged into it for a later retry.
     */
    private void reportReadedIds(final Context appContext, final String ids) {
        MarkReadedTask task = new MarkReadedTask(appContext, new TaskCallbacks.TaskListener<MarkReadedTask.MarkReadedResult>() {
            public void onTaskResult(int taskName, String resultCode, MarkReadedTask.MarkReadedResult result) {
                boolean hasError = result == null || result.getResultCode() != 0;
                if (!hasError) {
                    removeReadedMsgIds(ids);
                } else {
                    cacheReadedMsgIds(ids);
                }
            }
        });
        task.execute(SdkConfig.getUserId(), ids);
    }

    /**
     * Runs for what 1's sibling step, what 2: it shows the head of the queue, or, once the queue
     * is empty, returns to querying.
     */
    private void doPopupMessageWindow(final Context appContext) {
        Logger.debug("SystemMessageMgr", "doPopupMessageWindow Entry!");
        SystemMessage msg = pollPendingMessage();
        if (msg != null) {
            // The next popup step is scheduled only by popupListener when this banner is hidden.
            popupWindow.show(appContext, msg);
        } else {
            Message message = new Message();
            message.what = 1;
            message.obj = appContext;
            // When lastQueryTime is still -1, past is about the current epoch time, so the query
            // below is scheduled with no delay.
            long past = System.currentTimeMillis() - lastQueryTime;
            long interval = computeQueryInterval();
            Logger.debug("SystemMessageMgr", "pop msg wnd cost = ", past, " config interval = ", interval);
            // Waits out the rest of the interval from the last query; e.g. banners that took 15000
            // ms of a 60000 ms interval leave a 45000 ms delay.
            if (past < interval) {
                long delay = interval - past;
                Logger.debug("SystemMessageMgr", "next query sysmsg interval = ", delay);
                scheduleMessage(message, delay);
            } else {
                scheduleMessage(message, 0);
            }
        }
    }

    private void scheduleMessage(Message message, long delayMills) {
        // Removing pending messages of the same what first keeps at most one query and one popup
        // step queued at any time.
        handler.removeMessages(message.what);
        handler.sendMessageDelayed(message, delayMills);
    }

    /**
     * Removes successfully reported ids from the per-user cache and saves it only if something was
     * removed.
     */
    private void removeReadedMsgIds(String messageIds) {
        Logger.debug("SystemMessageMgr", "removeReadedMsgId entry! ids = ", messageIds);

        if (TextUtils.isEmpty(messageIds))
            return;

        String[] ids = messageIds.split(",");
        if (null == ids || ids.length <= 0)
            return;

        Set cacheIds = loadCachedReadedMsgIds();
        boolean cacheModified = false;
        for (String id : ids) {
            // Ids not present in the cache, including empty pieces, are ignored.
            if (cacheIds.contains(id)) {
                cacheIds.remove(id);
                cacheModified = true;
            }
        }

        if (cacheModified) {
            saveReadedMsgIds(cacheIds);
        }
    }

    private SharedPreferences getPreferences(Context appContext) {
        if (null == sharedPreferences) {
            // Mode 0 is a private preferences file; the static field means every later call reuses
            // it.
            sharedPreferences = appContext.getSharedPreferences("qihoo_sdk_sysmsg_pre", 0);
        }
        return sharedPreferences;
    }

    private String getPrefString(String key) {
        return getPreferences(appContext).getString(key, "");
    }

    private void saveString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences(appContext).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Cancels both handler steps and marks polling as stopped; true also empties the banner queue,
     * and lastQueryTime is left untouched either way.
     */
    private void doStopQuery2(boolean resetLastQueryTime) {
        Logger.debug("SystemMessageMgr", "doStopQuery Entry! clear = ", resetLastQueryTime);
        handler.removeMessages(1);
        handler.removeMessages(2);
        if (resetLastQueryTime) {
            clearPendingMessages();
        }

        queryStarted = false;
    }

    private void clearPendingMessages() {
        pendingMessages.clear();
    }

    /**
     * Removes and returns the oldest queued message, or null when none remain.
     */
    private SystemMessage pollPendingMessage() {
        if (pendingMessages.isEmpty()) {
            return null;
        }
        SystemMessage message = (SystemMessage) pendingMessages.get(0);
        pendingMessages.remove(0);
        return message;
    }

    /**
     * Returns the live cached set, so callers that add or remove ids change the cache before
     * saving it.
     */
    private Set loadCachedReadedMsgIds() {
        Logger.debug("SystemMessageMgr", "loadCachedReadedMsgId Entry!");

        String userId = String.valueOf(SdkConfig.getUserId());
        // A changed user id forces a reload from that user's key, so one account's read ids never
        // leak into another's.
        if (null != readedMessageIds && userId.equals(readedMessageUserId)) {
            return readedMessageIds;
        }

        Set set = new HashSet();
        String value = getPrefString("readed_message_id_" + userId);
        Logger.debug("SystemMessageMgr", "loadCachedReadedMsgId load from file ids = ", value);
        if (!TextUtils.isEmpty(value)) {
            // Stored strings end with a comma; the empty trailing piece is dropped by the
            // emptiness check.
            String[] ids = value.split(",");

            if (null != ids && ids.length > 0) {
                for (String id : ids) {
                    if (!TextUtils.isEmpty(id)) {
                        set.add(id);
                    }
                }
            }
        }
        readedMessageIds = set;
        readedMessageUserId = userId;
        return readedMessageIds;
    }

    /**
     * Picks a random interval in [min, max); e.g. min 60000 and max 120000 give diff 60000 and a
     * result from 60000 to 119999. Equal bounds give diff 1, so the result is exactly min. Swapped
     * bounds work the same way, because the absolute difference and the smaller bound are used.
     */
    private long computeQueryInterval() {
        long minMills = FeatureChecker.getMinQueryInterval(appContext);
        long maxMills = FeatureChecker.getMaxQueryInterval(appContext);
        initRandom();

        long diff = Math.max(1, Math.abs(minMills - maxMills));
        long random = Math.abs(this.random.nextLong()) % diff;
        long interval = Math.min(minMills, maxMills) + random;
        return interval;
    }

    /**
     * Seeds once from the clock, this instance's identity hash and, when parseable, the trailing
     * digits of the device id.
     */
    private void initRandom() {
        if (null != random)
            return;

        int number = 0;
        try {
            String deviceId = DisplayUtils.getDeviceId(appContext);
            // Takes at most the last six characters; a null id or non-numeric text throws, and the
            // catch leaves number at 0.
            int length = Math.min(deviceId.length(), 6);
            number = Integer.parseInt(deviceId.substring(deviceId.length() - length, deviceId.length()));
        } catch (Exception ex) {
        }

        long seed = System.currentTimeMillis() + System.identityHashCode(SystemMessageManager.this) + number;
        this.random = new Random(seed);
    }

    /**
     * Starts the foreground-state thread if it is not already running; a fresh thread is built
     * after stopQueryThread has dropped the old one.
     */
    private void startQueryThread() {
        if (null == queryThread) {
            queryThread = new QueryThread();
        }
        if (!queryThread.isAlive())
            queryThread.start();
    }

    /**
     * Only asks the loop to end; the thread finishes after its current one-second sleep.
     */
    private void stopQueryThread() {
        if (null != queryThread) {
            try {
                queryThread.requestStop();
                queryThread = null;
            } catch (Exception e) {
                Logger.error("SystemMessageMgr", e.toString());
            }
        }
    }

    // Broadcasts once per second whether the app is in the foreground.
    private class QueryThread extends Thread {
        /**
         * Checked once per loop pass, so a stop takes effect within about a second.
         */
        private boolean stopRequested = false;

        public void requestStop() {
            stopRequested = true;
        }
        @Override
        public void run() {
            // The broadcasts sent here are what the receiver from registerTopReceiver reacts to;
            // exceptions in one pass are logged and the loop keeps going.
            while (!stopRequested && null != appContext) {
                try {
                    boolean onTop = false;
                    onTop = isAppOnTop();
                    Intent taskIntent = null;
                    if (onTop) {
                        taskIntent = new Intent("action_app_on_top");
                        appContext.sendBroadcast(taskIntent);
                    } else {
                        taskIntent = new Intent("action_app_on_background");
                        appContext.sendBroadcast(taskIntent);
                    }
                } catch (Throwable e) {
                    Logger.error("SystemMessageMgr", e.getLocalizedMessage());
                }

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    Logger.error("SystemMessageMgr", e.toString());
                }
            }
        }
    }

    /**
     * True only when the top task's top activity belongs to this app's package and is neither the
     * SDK container activity nor a class matching either of the two name fragments below.
     */
    private boolean isAppOnTop() {
        boolean onTop = false;
        if (null == appContext) {
            return onTop;
        }
        android.app.ActivityManager activityMgr = (android.app.ActivityManager) this.appContext.getSystemService("activity");
        if (null == activityMgr) {
            return onTop;
        }

        // Only the single most recent task is requested, which is enough to learn the foreground
        // activity.
        List<ActivityManager.RunningTaskInfo> tasks = activityMgr.getRunningTasks(1);
        if (null == tasks || tasks.size() <= 0) {
            return onTop;
        }

        ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
        if (null == taskInfo) {
            return onTop;
        }

        ComponentName topActivity = taskInfo.topActivity;
        String packageName = topActivity.getPackageName();
        String className = topActivity.getClassName();

        // Any other package in front counts as background.
        onTop = appContext.getPackageName().equals(packageName);
        if (!onTop) {
            return onTop;
        }

        // The SDK's own container activity counts as background, so no banner is shown over it.
        if ("com.qihoo.gamecenter.sdk.activity.ContainerActivity".equals(className)) {
            return false;
        }

        if (className.contains("com.zentero.qcoinpay.")
                || className.contains("com.coolcloud.uac.android")) {
            return false;
        }
        return onTop;
    }

    /**
     * Creates and registers the receiver only once, and attaches the destroy listener at the same
     * time; calling again while registered does nothing.
     */
    public void registerTopReceiver() {
        Logger.debug("SystemMessageMgr", "regiterTaskOnTopReceiver entry!");

        if (null == topTaskReceiver) {
            topTaskReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();

                    // Because the foreground broadcast repeats every second, the queryStarted and
                    // listShowing checks make all but the first one a no-op.
                    if ("action_app_on_top".equals(action)) {
                        if (!queryStarted && !listShowing) {
                            // Queued banners resume immediately; otherwise a full startQuery runs,
                            // with its elapsed-interval delay.
                            if (!pendingMessages.isEmpty()) {
                                Message message = new Message();
                                message.what = 2;
                                scheduleMessage(message, 0);
                                queryStarted = true;
                            } else {
                                startQuery();
                            }
                        }
                    } else if ("action_app_on_background".equals(action)) {
                        Logger.debug("SystemMessageMgr", "call doStopQuery(false)  in line 656.");
                        // Going to the background pauses the loop but keeps queued banners, and
                        // hides any banner on screen.
                        doStopQuery2(false);
                        popupWindow.hide();
                    }
                }
            };
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("action_app_on_top");
                filter.addAction("action_app_on_background");
                // Registration errors are only printed; topTaskReceiver stays set, so no new
                // registration is attempted.
                appContext.registerReceiver(topTaskReceiver, filter);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            if (null == lifecycleListener) {
                lifecycleListener = new LifeCycleListenerManager.LifeCycleListener() {
                    @Override
                    public void onDestroy() {
                        Logger.debug("SystemMessageMgr", "=== SDK destory ===");
                        lifecycleListener = null;
                        PopupController.getInstance(appContext).setEnabled(false);
                        stopQueryThread();
                        Logger.debug("SystemMessageMgr", "call doStopQuery(false)  in line 698.");
                        doStopQuery2(true);
                        SdkConfig.setActive(false);
                        unregisterTopTaskReceiver();
                    }
                };
                LifeCycleListenerManager.getInstance().addListener(lifecycleListener);
            }
        }
    }

    /**
     * Clearing the field after unregistering lets registerTopReceiver create and register a new
     * receiver later.
     */
    public void unregisterTopTaskReceiver() {
        try {
            if (null != topTaskReceiver) {
                appContext.unregisterReceiver(topTaskReceiver);
                topTaskReceiver = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
