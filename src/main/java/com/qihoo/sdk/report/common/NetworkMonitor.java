package com.qihoo.sdk.report.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.sdk.report.event.EventDispatcher;

/**
 * Tells a listener when the network changes and when the screen goes on or off.
 */
public class NetworkMonitor {

    /**
     * Network class of a Wi-Fi connection; a mobile one gives its subtype, none gives -1.
     */
    public static final int WIFI = -101;

    public interface NetworkListener {

        void onConnectivityChanged(boolean networkIsAvailable, int networkClass);

        void onScreenOn(boolean networkIsAvailable, int networkClass);

        void onScreenOff(boolean networkIsAvailable, int networkClass);
    }

    public static void register(Context context, final NetworkListener listener) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                final boolean available = SdkUtil.canUpload(context);
                final int networkClass = networkClass(context);
                // The listeners upload and wait, so they run on the agent's thread.
                EventDispatcher.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                            listener.onScreenOn(available, networkClass);
                        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                            listener.onScreenOff(available, networkClass);
                        } else {
                            listener.onConnectivityChanged(available, networkClass);
                        }
                    }
                });
            }
        }, filter);
    }

    private static int networkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : info.getSubtype();
    }
}
