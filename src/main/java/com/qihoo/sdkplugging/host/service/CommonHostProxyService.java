package com.qihoo.sdkplugging.host.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * The host's Service for the main plug-in's background work; it stops when the plug-in does not
 * take the start.
 */
public class CommonHostProxyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ApkPluggingServiceProxy proxy = ApkPluggingManager.getInstance().getServiceProxy(1);
        if (proxy == null || !proxy.start(this, intent)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
