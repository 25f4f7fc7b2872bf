/*
 * Runs one silent round on the scheduler's worker thread. It posts three query tasks to the main
 * handler at 0, 10 and 20 seconds, then blocks for up to 30 seconds on the shared latch, which the
 * first query with a tip to show counts down. Afterwards it cancels any queries still pending and
 * posts ResetFlagTask, so the scheduler accepts a new request.
 */
package com.pririza.client.api.silent;

import android.content.Context;

import com.pririza.util.log.Logger;

import java.util.concurrent.TimeUnit;

class SilentRequestTask implements Runnable {
    final SilentUpdateScheduler scheduler;
    final Context context;
    final String pkgName;
    final int taskIndex;
    
    SilentRequestTask(SilentUpdateScheduler invoker, Context context, String pkgName, int taskIndex) {
        this.scheduler = invoker;
        this.context = context;
        this.pkgName = pkgName;
        this.taskIndex = taskIndex;
    }

    @Override
    public void run() {
        Logger.log("SILENT: request begin");
        scheduler.mainHandler
                .postDelayed(this.scheduler.createTask(context, this.pkgName, this.taskIndex, this.scheduler.latch),
                        0 * 1000);//0s
        scheduler.mainHandler
        .postDelayed(this.scheduler.createTask(context, this.pkgName, this.taskIndex, this.scheduler.latch),
                10 * 1000);//10s
        scheduler.mainHandler
        .postDelayed(this.scheduler.createTask(context, this.pkgName, this.taskIndex, this.scheduler.latch),
                20 * 1000);//20s
        try {
            long beginTime = System.currentTimeMillis();
            // await returns early once the count reaches zero. Example: if the query at 10 s wins,
            // the wait ends after about 10 s and the 20 s query is removed below before it runs.
            this.scheduler.latch.await(30, TimeUnit.SECONDS);// 30s
            Logger.log("[UpdateSilentThread]: Total Time:" + (System.currentTimeMillis() - beginTime) + "ms");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally{
            // This forces the count to zero even after a timeout, so the getCount() == 1 checks in
            // later listeners fail and no tip is shown after the round ends.
            this.scheduler.latch.countDown();// 在确保latch=0
            // A null token removes every pending post on the main handler, including queries that
            // have not started yet.
            this.scheduler.mainHandler.removeCallbacksAndMessages(null);
            // The flag is reset through the main handler rather than directly on this worker
            // thread.
            this.scheduler.mainHandler.post(new ResetFlagTask(this));
        }
        
    }


}
