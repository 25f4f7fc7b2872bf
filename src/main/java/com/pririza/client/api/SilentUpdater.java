/*
 * Singleton entry point for silent updates. It forwards a request to SilentUpdateScheduler only
 * while the scheduler is idle. Otherwise it logs error code 10000 and drops the request.
 */
package com.pririza.client.api;

import android.content.Context;

import com.pririza.client.api.silent.SilentUpdateScheduler;
import com.pririza.util.log.Logger;

public class SilentUpdater {
    private static final SilentUpdater INSTANCE = new SilentUpdater();

    public static SilentUpdater getInstance() {
        return INSTANCE;
    }

    /*
     * 静默更新
     */
    public void startSilent(Context context, String packageName, int sourceType) {
        if (SilentUpdateScheduler.getInstance().isIdle()) {
            SilentUpdateScheduler.getInstance().requestSilent(context,
                    packageName, sourceType);
        } else {
            Logger.logError(10000);
        }
    }

}
