/*
 * Puts a QihooWalletWindow inside a host activity and handles an expired-login signal. run stores
 * the host activity and intent, sets the orientation, and installs a WalletLayerControl. The
 * control builds the window on create, sends back presses to it, and calls initViews on the first
 * focus change. A new intent with one of two action codes opens a non-cancelable dialog through
 * showExpiredDialog. That dialog reports the code back through the host's execCallback and
 * finishes the activity, either when its button is tapped or right away if the dialog says it
 * should finish.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;

public class WalletLayer implements ActivityLoader.ControlCallback {
    private Activity activity;
    private Intent intent;
    private QihooWalletWindow walletWindow;
    /**
     * Set after the first initViews call so later focus changes skip it.
     */
    private boolean windowShown;

    public WalletLayer() {
        this.windowShown = false;
    }

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        // Passes whether the host orientation equals 2.
        NetworkChecker.applyOrientation(this.activity.getResources().getConfiguration().orientation == 2, this.activity);
        // A failure here is logged, and the activity runs without this control.
        try {
            ((ActivityControlHost) this.activity).setActivityControl(new WalletLayerControl(host));
        } catch (Throwable e) {
            Logger.error("QihooWalletLayer", "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Both exits send the result built from actionCode to the host's execCallback and finish the
     * activity. The button path does so when tapped. The shouldFinish path does so at once and
     * also clears the activity held by DispatcherPay.
     */
    private final void showExpiredDialog(int actionCode, String actionTitle) {
        PayDialog payDialog = new PayDialog(this.activity);
        payDialog.initialize(0);
        payDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityControlHost) WalletLayer.this.activity).execCallback(AppInstallChecker.buildResult(actionCode));
                WalletLayer.this.activity.finish();
            }
        }, -1073741670, -1073741668);
        // Back, outside touches and the close button are all disabled, so the positive button is
        // the only exit the user has.
        payDialog.setCancelable(false);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setCloseVisible(false);
        // The message width is 310 dip converted to pixels for this activity.
        payDialog.setMessage("登录已失效,请重新登录", 17, new FrameLayout.LayoutParams(DisplayUtils.dip2px(this.activity, 310.0f), -2));
        payDialog.setDialogBackground(-1073741706);
        payDialog.show();
        // When shouldFinish is false, the dialog stays open and the button handler does the
        // reporting.
        if (!payDialog.shouldFinish()) {
            return;
        }
        ((ActivityControlHost) this.activity).execCallback(AppInstallChecker.buildResult(actionCode));
        // Skips finish when the activity is null or already finishing.
        if (this.activity != null && !this.activity.isFinishing()) {
            this.activity.finish();
        }
        DispatcherPay.clearActivity();
    }

    class WalletLayerControl extends BaseActivityControl {
        public WalletLayerControl(final ActivityHost host) {
            super(host);
        }

        @Override
        public void onBackPressedControl() {
            // The window handles back presses instead of the base handler. They are ignored until
            // onCreateControl has created it.
            if (WalletLayer.this.walletWindow != null) {
                WalletLayer.this.walletWindow.handleBackPressed();
            }
        }

        @Override
        public void onCreateControl(final Bundle bundle) {
            super.onCreateControl(bundle);
            WalletLayer.this.activity.getWindow().setBackgroundDrawable(null);
            WalletLayer.this.walletWindow = new QihooWalletWindow(WalletLayer.this.activity, WalletLayer.this.intent);
            WalletLayer.this.activity.setContentView(WalletLayer.this.walletWindow);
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
            String actionTitle = intent.getStringExtra("action_title");
            // Either code opens the dialog. The base handler runs afterwards for every non-null
            // intent.
            if (actionCode == 4010201 || actionCode == 4009911) {
                WalletLayer.this.showExpiredDialog(actionCode, actionTitle);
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
            // True after the first focus change, so initViews runs only once.
            if (WalletLayer.this.windowShown) {
                return;
            }
            WalletLayer.this.walletWindow.initViews();
            WalletLayer.this.windowShown = true;
        }
    }
}
