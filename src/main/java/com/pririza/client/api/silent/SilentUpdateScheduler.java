/*
 * Singleton holding the state of silent rounds: the canRequest flag, the current round's latch, a
 * main-thread handler that runs the queries, and a background thread named "queryTask" that runs
 * SilentRequestTask. requestSilent clears the flag and creates a fresh latch before posting the
 * round. ResetFlagTask sets the flag back when the round ends, and only then is a new round
 * accepted.
 */
package com.pririza.client.api.silent;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.pririza.util.UpdateLog;

import java.util.concurrent.CountDownLatch;

public class SilentUpdateScheduler {

    private static SilentUpdateScheduler INSTANCE = new SilentUpdateScheduler();
    Handler workerHandler;
    Handler mainHandler;
    boolean canRequest;
    CountDownLatch latch;
    HandlerThread workerThread;
    
    /**
     * This is evaluated once when the class loads, so UpdateLog's debug state at that moment picks
     * 3 seconds or 12 hours.
     */
    final static long QUERY_INTERVAL = UpdateLog.isDebug() ? 1000 * 3 : 12 * 60 * 60 * 1000;
    
    private SilentUpdateScheduler() {
        mainHandler = new Handler(Looper.getMainLooper());//MainThread
        
        canRequest = true;
        
        workerThread = new HandlerThread("queryTask");
        // The thread must be started before getLooper, or the handler below would have no looper
        // to use.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }
    
    /**
     * The sourceType argument goes into SilentQueryTask's taskIndex slot.
     */
    final Runnable createTask(Context ctx, String packageName, int sourceType, CountDownLatch latch) {
        return new SilentQueryTask(this, sourceType, latch, packageName, ctx);
    }
    
    public static SilentUpdateScheduler getInstance() {
        return INSTANCE;
    }

    public void requestSilent(Context context, String packageName, int sourceType) {
        if (canRequest) {
            canRequest = false;
            // A CountDownLatch cannot be reset, so each round gets a new one with count 1.
            latch = new CountDownLatch(1);
            workerHandler.post(new SilentRequestTask(this, context, packageName, sourceType));
            
        }

    }
    
    public boolean isIdle() {
        return this.canRequest;
    }
}
