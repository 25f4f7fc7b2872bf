/*
 * One update query attempt. It registers a SilentUpdateListener with UpdateCore, then starts the
 * task at the index UpdateCore returns. SilentRequestTask posts three of these per round, and all
 * of them share that round's latch.
 */
package com.pririza.client.api.silent;

import android.content.Context;

import com.pririza.core.UpdateCore;
import com.pririza.util.UpdateLog;
import com.pririza.util.log.Logger;

import java.util.concurrent.CountDownLatch;

class SilentQueryTask implements Runnable {
    
    final SilentUpdateScheduler scheduler;
    final int taskIndex;
    final CountDownLatch latch;
    final String pkgName;
    final Context context;

    SilentQueryTask(SilentUpdateScheduler scheduler, int taskIndex, CountDownLatch latch,String pkgName,Context context) {
        this.scheduler = scheduler;
        this.taskIndex = taskIndex;
        this.latch = latch;
        this.pkgName = pkgName;
        this.context = context;
    }
    
    @Override
    public void run() {
        // The taskIndex field holds the sourceType passed through createTask and becomes the
        // listener's sourceType. The listener's own task index is set from addTask's result.
        SilentUpdateListener listener = new SilentUpdateListener(
                this.taskIndex, this.scheduler.QUERY_INTERVAL, this.latch);
        int index = UpdateCore.getInstance().addTask(this.pkgName, listener);
        
        // The index is set before startTask, so the listener's logs and the removeTask call in
        // onComplete use the real index.
        listener.setTaskIndex(index);    
        Logger.log("[UpdateSilentThread]: Thread" + index + " start");
        UpdateCore.getInstance().startTask(this.context, index);
        if (UpdateLog.isDebug()) {
            UpdateLog.log("UpdateSilentThread", "taskIndex = " + index);
        }
    }

}
