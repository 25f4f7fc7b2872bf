/*
 * Puts a QihooSetPayPwdWindow inside a host activity and returns the pay_pwd_switch preference to
 * the caller. run stores the host activity and intent, sets the orientation, and installs a
 * SetPayPwdLayerControl, so it must precede the callbacks. On create, the control builds the
 * window from the stored intent. On the first focus change it shows the window. On destroy it sets
 * the activity result from the stored preference. Back presses and new intents are left to the
 * base handler.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;

public class SetPayPwdLayer implements ActivityLoader.ControlCallback {
    private Activity activity;
    private Intent intent;
    private QihooSetPayPwdWindow setPayPwdWindow;
    /**
     * Guards the single show call. It is never reset here.
     */
    private boolean windowShown;

    public SetPayPwdLayer() {
        this.windowShown = false;
    }

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        // Passes whether the host orientation equals 2.
        NetworkChecker.applyOrientation(this.activity.getResources().getConfiguration().orientation == 2, this.activity);
        // A failing cast or install is logged, and no control is attached.
        try {
            ((ActivityControlHost) this.activity).setActivityControl(new SetPayPwdLayerControl(host));
        } catch (Throwable e) {
            Logger.error("QihooSetPayPwdLayer", "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    class SetPayPwdLayerControl extends BaseActivityControl {
        public SetPayPwdLayerControl(final ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(final Bundle bundle) {
            super.onCreateControl(bundle);
            SetPayPwdLayer.this.activity.getWindow().setBackgroundDrawable(null);
            // The window is built from the intent stored by run.
            SetPayPwdLayer.this.setPayPwdWindow = new QihooSetPayPwdWindow(SetPayPwdLayer.this.activity, SetPayPwdLayer.this.intent);
            SetPayPwdLayer.this.activity.setContentView(SetPayPwdLayer.this.setPayPwdWindow);
        }

        @Override
        public void onDestroyControl() {
            // Hand the stored pay password switch back to the caller.
            Intent intent = new Intent();
            // The preference is read at destroy time, so anything saved to it during the session
            // is included. The result code is always 0.
            intent.putExtra("pay_pwd_switch", PrefsUtils.getPref(SetPayPwdLayer.this.activity, "pay_pwd_switch"));
            SetPayPwdLayer.this.activity.setResult(0, intent);
            super.onDestroyControl();
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            if (SetPayPwdLayer.this.windowShown) {
                return;
            }
            // show is called once, on the first focus change regardless of hasFocus.
            SetPayPwdLayer.this.setPayPwdWindow.show();
            SetPayPwdLayer.this.windowShown = true;
        }
    }
}
