/*
 * Puts a QihooCouponWindow inside a host activity. run stores the host activity and intent, sets
 * the orientation, and installs a CouponLayerControl, so run must come first. On create, the
 * control builds the window from the stored intent. A back press finishes the activity, and the
 * views are set up on the first focus change. A new intent with one of two action codes is sent to
 * ContainerActivity with a fixed title, and this activity finishes.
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

public class CouponLayer implements ActivityLoader.ControlCallback {
    private Activity activity;
    private Intent intent;
    private QihooCouponWindow couponWindow;
    /**
     * Guards the one-time initViews call. It is true from the first focus change onward.
     */
    private boolean windowShown;

    public CouponLayer() {
        this.windowShown = false;
    }

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        // Passes whether the host orientation equals 2.
        NetworkChecker.applyOrientation(this.activity.getResources().getConfiguration().orientation == 2, this.activity);
        // A host that is not an ActivityControlHost, or that throws here, only produces a log
        // entry.
        try {
            ((ActivityControlHost) this.activity).setActivityControl(new CouponLayerControl(host));
        } catch (Throwable e) {
            Logger.error("QihooCouponLayer", "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    class CouponLayerControl extends BaseActivityControl {
        public CouponLayerControl(final ActivityHost host) {
            super(host);
        }

        @Override
        public void onBackPressedControl() {
            // Finishes directly instead of calling the base handler. Back presses are ignored
            // until onCreateControl has built the window.
            if (CouponLayer.this.couponWindow != null) {
                CouponLayer.this.activity.finish();
            }
        }

        @Override
        public void onCreateControl(final Bundle bundle) {
            super.onCreateControl(bundle);
            CouponLayer.this.activity.getWindow().setBackgroundDrawable(null);
            // The window reads the intent that run stored.
            CouponLayer.this.couponWindow = new QihooCouponWindow(CouponLayer.this.activity, CouponLayer.this.intent);
            CouponLayer.this.activity.setContentView(CouponLayer.this.couponWindow);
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
            // Only these two codes reroute the intent. The base handler still runs afterwards for
            // every non-null intent.
            if (actionCode == 4010201 || actionCode == 4009911) {
                intent.putExtra("action_code", actionCode);
                intent.putExtra("action_title", "查询失败");
                intent.setFlags(536870912);
                intent.setClassName(CouponLayer.this.activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                CouponLayer.this.activity.startActivity(intent);
                CouponLayer.this.activity.finish();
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
            // Later focus changes return here, so initViews runs once per layer instance.
            if (CouponLayer.this.windowShown) {
                return;
            }
            CouponLayer.this.couponWindow.initViews();
            CouponLayer.this.windowShown = true;
        }
    }
}
