/*
 * Puts a QihooCouponRuleWindow inside a host activity. run stores the host activity and intent,
 * sets the orientation, and installs a CouponRuleLayerControl, so it must run before the host's
 * callbacks. The control builds the window on create and finishes the activity on back press once
 * the window exists. It calls initViews on the first window focus change only. New intents are
 * left to the base handler.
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

public class CouponRuleLayer implements ActivityLoader.ControlCallback {
    private Activity activity;
    private Intent intent;
    private QihooCouponRuleWindow couponRuleWindow;
    /**
     * Set after the first initViews call so that later focus changes skip it.
     */
    private boolean windowShown;

    public CouponRuleLayer() {
        this.windowShown = false;
    }

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        // Passes whether the current orientation equals 2.
        NetworkChecker.applyOrientation(this.activity.getResources().getConfiguration().orientation == 2, this.activity);
        // Any failure to cast or install the control is logged, and the activity runs without this
        // control.
        try {
            ((ActivityControlHost) this.activity).setActivityControl(new CouponRuleLayerControl(host));
        } catch (Throwable e) {
            Logger.error("QihooCouponRuleLayer", "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    class CouponRuleLayerControl extends BaseActivityControl {

        public CouponRuleLayerControl(final ActivityHost host) {
            super(host);
        }

        @Override
        public void onBackPressedControl() {
            // Replaces the base back handling. Back presses before the window exists do nothing.
            if (CouponRuleLayer.this.couponRuleWindow != null) {
                CouponRuleLayer.this.activity.finish();
            }
        }

        @Override
        public void onCreateControl(final Bundle bundle) {
            super.onCreateControl(bundle);
            CouponRuleLayer.this.activity.getWindow().setBackgroundDrawable(null);
            // The rule window is built from the intent stored by run.
            CouponRuleLayer.this.couponRuleWindow = new QihooCouponRuleWindow(CouponRuleLayer.this.activity, CouponRuleLayer.this.intent);
            CouponRuleLayer.this.activity.setContentView(CouponRuleLayer.this.couponRuleWindow);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            // True after the first focus change, so initViews runs once.
            if (CouponRuleLayer.this.windowShown) {
                return;
            }
            CouponRuleLayer.this.couponRuleWindow.initViews();
            CouponRuleLayer.this.windowShown = true;
        }
    }
}
