package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;

import java.util.ArrayList;

/**
 * The pay screen (1025; 1035 Alipay only, 1036 WeChat only): the host Activity shows PayCenter
 * for the order in the intent, and hands it back presses and activity results.
 */
public class Pay implements ActivityLoader.ControlCallback {

    private Activity activity;
    private Intent intent;
    private PayCenter payCenter;

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            ((ActivityControlHost) activity).setActivityControl(new PayControl(host));
        } catch (Throwable e) {
            PayLog.error("Pay", "error on set control", e);
        }
    }

    class PayControl extends BaseActivityControl {
        PayControl(ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle bundle) {
            super.onCreateControl(bundle);
            payCenter = new PayCenter(activity, intent, new ArrayList());
            activity.setContentView(payCenter);
            // selects the pay type the screen opens on
            payCenter.setUserInputAmount(DisplayUtils.parseLong(intent.getStringExtra("amount")));
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            if (payCenter != null) {
                payCenter.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onBackPressedControl() {
            if (payCenter == null || payCenter.onBackPressed()) {
                super.onBackPressedControl();
            }
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            if (payCenter != null) {
                payCenter.onResume();
            }
        }
    }
}
