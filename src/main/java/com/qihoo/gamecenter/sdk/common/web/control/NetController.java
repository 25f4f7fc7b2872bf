package com.qihoo.gamecenter.sdk.common.web.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;

/**
 * Watches the network while a page is shown: when it comes back, a showing failure view
 * refreshes its page.
 */
public class NetController {

    private final NotOpenView failedView;
    private Context context = null;
    private BroadcastReceiver receiver = null;

    public NetController(NotOpenView failedView) {
        this.failedView = failedView;
    }

    public void init(Activity activity) {
        context = activity;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    failedView.performRefresh();
                }
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void release() {
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }
}
