/*
 * Handles one query's response: it decides whether to show the update tip dialog, and removes its
 * task from UpdateCore on completion. All queries of a round share a latch with count 1, and
 * tryFinishLatch lets only the first qualifying response count it down and show the dialog. Type 2
 * shows the tip whenever the latch is still open, while type 1 also needs UpdateTipThrottle to
 * report that the interval has passed. Type 0, an existing download task for the same key, or any
 * other type ends UpdateFlow.
 */
package com.pririza.client.api.silent;

import com.pririza.download.DownloadManager;
import com.pririza.download.task.DownloadTask;
import com.pririza.download.task.UpdateFlow;
import com.pririza.core.UpdateCore;
import com.pririza.core.UpdateListener;
import com.pririza.core.UpdateRequest;
import com.pririza.bean.UpdateInfo;
import com.pririza.client.api.UpdateTipThrottle;
import com.pririza.util.AppContext;
import com.pririza.util.KeyUtil;
import com.pririza.util.UpdateLog;
import com.pririza.util.log.Logger;
import com.qihoo.updatesdk.lib.UpdateTipDialogActivity;

import java.util.concurrent.CountDownLatch;

public class SilentUpdateListener implements UpdateListener {
    private long startTime;
    /**
     * This receives SilentUpdateScheduler.QUERY_INTERVAL, which is 3 seconds in debug and 12 hours
     * otherwise.
     */
    private long tipInterval;
    /**
     * The value stays -1 until setTaskIndex runs, and onComplete skips removeTask while it is -1.
     */
    private int taskIndex = -1;
    private int sourceType;

    private CountDownLatch latch;

    public SilentUpdateListener(int sourceType, long tipInterval,
            CountDownLatch latch) {
        this.sourceType = sourceType;
        this.tipInterval = tipInterval;
        this.latch = latch;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onComplete(boolean userCanceled, int completeOrder,
            UpdateRequest reqObject, UpdateInfo updateInfo) {

        if (taskIndex != -1) {
            UpdateCore.getInstance().removeTask(taskIndex);
        }

    }

    /**
     * Shows the update tip for the first response that reports a new version.
     */
    @Override
    public int handleResponse(UpdateRequest reqObject, Boolean[] completeOrder) {
        Logger.log("[UpdateSilentThread]: Thread" + taskIndex + " uses "
                + (System.currentTimeMillis() - startTime) + "ms");
        if (reqObject != null && reqObject.infos != null
                && reqObject.infos.size() > 0) {
            // Only the first entry of the response list is checked.
            UpdateInfo updateInfo = reqObject.infos.get(0);

            // A task already kept under this apkId and versionCode key means the update is being
            // downloaded or was downloaded, so no tip is shown.
            DownloadTask downloadTask = DownloadManager.getInstance().getTask(KeyUtil.toKey(updateInfo.getUniqueKey()));

            Logger.log("PARSE: updateType=" + updateInfo.updateType);
            // updateType 0: no new version
            if (updateInfo.updateType != 0 && downloadTask == null) {
                if (updateInfo.updateType == 2) {
                    if (!tryFinishLatch()) {
                        Logger.log("PARSE: has new version in server");
                        UpdateTipDialogActivity.show(AppContext.get(),
                                reqObject.title, updateInfo, sourceType);
                    }
                } else if (updateInfo.updateType == 1) {
                    // The throttle is checked only while no query has won the latch yet.
                    if (latch != null && latch.getCount() == 1
                            && UpdateTipThrottle.isTipDue(this.tipInterval)) {
                        if (!tryFinishLatch()) {
                            Logger.log("PARSE: has new version in server");
                            UpdateTipDialogActivity.show(AppContext.get(),
                                    reqObject.title, updateInfo, sourceType);
                        }
                    }

                } else {
                    UpdateFlow.getInstance().finish();
                }
            } else {
                Logger.log("PARSE: local version is the latest");
                UpdateFlow.getInstance().finish();
            }
        }
        // This is set for every response, including one with no infos.
        completeOrder[0] = true;

        return 2;
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    /**
     * Counts the latch down if this is the first successful task.
     * @return false if this task was the first to succeed
     */
    private boolean tryFinishLatch() {
        // A count of 1 means no query has won yet. After the winner counts down, the count stays 0
        // and every later call returns true.
        if (latch != null && latch.getCount() == 1) {
            latch.countDown();
            if (UpdateLog.isDebug()) {
                UpdateLog.log("UpdateSilentThread", "UpdateInfoSucess, taskIndex = "
                        + taskIndex);
            }
            Logger.log("[UpdateSilentThread]: Thread" + this.taskIndex
                    + " success");
            return false;
        }
        return true;
    }
}
