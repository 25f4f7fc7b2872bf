/*
 * Puts the pay flow's QihooBiWindow inside a host activity. run keeps the host activity and
 * intent, sets the orientation, and installs a BiLayerControl, which later reads those fields from
 * the host's callbacks, so run must come before any callback. The control does several things: it
 * builds the window on create, passes activity results to it, sends back presses to its exit
 * dialog, and sets up its views once. On a new intent carrying one of two action codes, it
 * reroutes that intent to ContainerActivity and finishes this activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;

public class BiLayer implements ActivityLoader.ControlCallback {
    private Activity activity;
    private Intent intent;
    private QihooBiWindow biWindow;
    /**
     * Starts false and becomes true after the first initViews call. No code in this class resets
     * it.
     */
    private boolean windowShown;

    public BiLayer() {
        this.windowShown = false;
    }

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        // Passes whether the host configuration's orientation equals 2, before the control is
        // installed.
        NetworkChecker.applyOrientation(this.activity.getResources().getConfiguration().orientation == 2, this.activity);
        // The host must also implement ActivityControlHost. If the cast or setActivityControl
        // throws, the error is logged and no control is installed.
        try {
            ((ActivityControlHost) this.activity).setActivityControl(new BiLayerControl(host));
        } catch (Throwable e) {
            Logger.error("360MONEYLayer", "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    class BiLayerControl extends BaseActivityControl {
        public BiLayerControl(final ActivityHost host) {
            super(host);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            // Results that arrive before onCreateControl has built the window still reach the base
            // handler but are not passed to the window.
            if (BiLayer.this.biWindow != null) {
                BiLayer.this.biWindow.setOnresult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onBackPressedControl() {
            // The base handler is not called. With no window, a back press does nothing.
            if (BiLayer.this.biWindow != null) {
                BiLayer.this.biWindow.showExitDialog();
            }
        }

        @Override
        public void onCreateControl(final Bundle bundle) {
            super.onCreateControl(bundle);
            BiLayer.this.activity.getWindow().setBackgroundDrawable(null);
            // Built from the intent that run stored, so that intent decides what the window shows.
            BiLayer.this.biWindow = new QihooBiWindow(BiLayer.this.activity, BiLayer.this.intent);
            BiLayer.this.activity.setContentView(BiLayer.this.biWindow);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public void onNewIntentControl(final Intent intent) {
            if (intent == null) {
                return;
            }
            int actionCode = intent.getIntExtra("action_code", -1);
            // For either code, the incoming intent gets a fixed action_title and is retargeted at
            // ContainerActivity. It is then started and this activity is finished. Any other code,
            // including the -1 default for a missing extra, skips this branch. The base handler
            // runs in both cases.
            if (actionCode == 4010201 || actionCode == 4009911) {
                intent.putExtra("action_code", actionCode);
                intent.putExtra("action_title", "充值失败");
                intent.setFlags(536870912);
                intent.setClassName(BiLayer.this.activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                BiLayer.this.activity.startActivity(intent);
                BiLayer.this.activity.finish();
            }
            super.onNewIntentControl(intent);
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            // Views are initialised only on the first focus change.
            if (BiLayer.this.windowShown) {
                return;
            }
            BiLayer.this.biWindow.initViews();
            BiLayer.this.windowShown = true;
        }
    }
}
