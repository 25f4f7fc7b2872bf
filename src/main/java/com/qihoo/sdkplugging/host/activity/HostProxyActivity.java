package com.qihoo.sdkplugging.host.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * The host's Activity for a plug-in's screen (PROXY.ACTIVITY_OPEN_PLUGGING_ID and
 * PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID). It closes at once when the plug-in does not work or does
 * not build the screen.
 */
public class HostProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pluginId = getIntent().getIntExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 0);
        int viewTypeId = getIntent().getIntExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 0);
        ApkPluggingActivityProxy proxy = ApkPluggingManager.getInstance().getActivityProxy(pluginId);
        if (proxy == null || !proxy.create(this, viewTypeId, getIntent().getExtras())) {
            finish();
        }
    }
}
