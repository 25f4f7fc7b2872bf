package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountSettingMainContentView;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

/**
 * The account's pay settings (1028): recharge records, bound phone and cards, pay password and
 * Alipay withholding, in AccountSettingMainContentView; "checked_menu" picks the first page.
 */
public class PayCoreModule implements ActivityLoader.ControlCallback {

    private Activity activity;
    private Intent intent;
    private AccountSettingMainContentView contentView;

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            ((ActivityControlHost) activity).setActivityControl(new SettingControl(host));
        } catch (Throwable e) {
            PayLog.error("PayCoreModule", "error on set control", e);
        }
    }

    class SettingControl extends BaseActivityControl {
        SettingControl(ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle bundle) {
            super.onCreateControl(bundle);
            contentView = new AccountSettingMainContentView(activity, intent);
            activity.setContentView(contentView);
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            if (contentView != null) {
                contentView.resetHeader();
            }
        }

        @Override
        public void onBackPressedControl() {
            if (contentView == null || !contentView.handleBack()) {
                super.onBackPressedControl();
            }
        }
    }
}
