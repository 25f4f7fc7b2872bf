/*
 * Singleton facade of the SDK. init stores the application context and sets up logging, the update
 * core, the download manager and its notification listener, and the theme color. startSilentUpdate
 * passes a package to SilentUpdater and reads AppContext.get(), which init sets, so init has to
 * run first.
 */
package com.pririza.client.api;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.pririza.download.DownloadManager;
import com.pririza.core.UpdateCore;
import com.pririza.client.theme.ThemeManager;
import com.pririza.util.AppContext;
import com.pririza.util.UpdateLog;
import com.pririza.util.log.Logger;

/**
 * This class is a singleton.
 */
public class UpdateSdk {
    private boolean debug = false;
    
    private static UpdateSdk INSTANCE = new UpdateSdk();
    
    public static UpdateSdk getInstance() {
        return INSTANCE;
    }
    
    /**
     * @param ctx only its application context is kept
     * @param themeColor theme color, or -1 for the default color
     */
    public void init(Context ctx, int themeColor) {
        UpdateLog.log("");
        
        Logger.log("[360UPDATE_SDK 5.0.15_gs]", true);
        
        // init turns this on, so every later startSilentUpdate enables UpdateLog tracing.
        debug = true;
        
        // The context is stored before UpdateCore and DownloadManager are set up, because both
        // lines below read AppContext.get().
        AppContext.init(ctx.getApplicationContext());
        UpdateLog.init(ctx.getApplicationContext());
        UpdateCore.getInstance().init(AppContext.get());
        DownloadManager.getInstance().setCore(UpdateCore.getInstance());
        DownloadManager.getInstance().addListener(new DownloadNotifier(AppContext.get().getPackageName()));
        
        int color = themeColor;
        // -1 selects the default color, and any other int is used as the color value as given.
        if (color == -1) {
            color = Color.parseColor("#0A93DB");
        }
        ThemeManager.getInstance().init(AppContext.get(), color);
    }
    
    
    /**
     * @param packageName package to check for an update. If empty, nothing is done.
     */
    public void startSilentUpdate(String packageName, int sourceType) {
        UpdateLog.setTracing(debug);
        UpdateLog.log("");
        
        // A null or empty package name does nothing beyond the logging above.
        if (!TextUtils.isEmpty(packageName)) {
            Logger.log("SILENT: start");
            SilentUpdater.getInstance().startSilent(AppContext.get(), packageName, sourceType);
        }
    }
    
    public void setDebug(boolean debug) {
        // Only UpdateLog's flag changes, and the debug field set by init stays as it is.
        UpdateLog.setDebug(debug);
    }
}
