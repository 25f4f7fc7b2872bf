/*
 * Starts the QR payment screen inside a plugin host activity. run() stores the host and its
 * intent. With no network it shows a toast and finishes the activity. Otherwise it installs a
 * control whose onCreateControl builds a QRPayView, starts the payment from the stored intent and
 * shows the view. The host is finished when the view reports quit or when the payment fails to
 * start.
 */
package com.qihoo.gamecenter.sdk.qrpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.hook.HookLog;

public class QRPayActivityRunner implements ActivityLoader.ControlCallback {

    private Activity activity;

    private Intent intent;
    
    @Override
    public void run(final ActivityHost actHost, final Intent intent) {
    	
        // The host must be both an Activity and an ActivityControlHost. The inner control reads
        // these two fields later, so they are set before the control is installed.
        activity = (Activity)actHost;
        
        this.intent = intent;

        if(!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, "网络请求异常，请稍后再试...");
            activity.finish();
            return;
        }
        
        try {
			((ActivityControlHost)activity).setActivityControl(
					new QRPayActivityControl(actHost));
		} catch (Throwable t) {
			// A failure while installing the control is only logged, and the activity is left
			// open.
			HookLog.log("jw", "start QRPay error:"+Log.getStackTraceString(t));
		}
    }

    class QRPayActivityControl extends  BaseActivityControl {

        public QRPayActivityControl(ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            activity.getWindow().setBackgroundDrawable(null);

            final QRPayView qrPayView = new QRPayView(activity);
            
            boolean success = qrPayView.startPay(intent);
            
            // The quit listener is attached even when startPay failed. In that case the activity
            // is finished below, before any content is set.
            qrPayView.setQuitListener(new QRPayView.OnQuitListener() {
    			@Override
    			public void onQuit() {
                    if (activity != null) {
                    	activity.finish();
                    }
    			}
    		});
            
            if (!success) {
                activity.finish();
                return ;
            }

            activity.setContentView(qrPayView);
        }

        /**
         * This empty override does not call the base class, so a back press triggers nothing from
         * this control.
         */
        @Override
        public void onBackPressedControl() {
            
        }
    }
}
