/*
 * Runs an offline login inside a host activity: run stores the calling intent and installs a
 * control, and the control's onCreateControl schedules the finish step. That step reports a fixed
 * offline JSON result, or an error result for function code 258, through the host callback and
 * then closes the activity. The inner control reads the stored intent, so run must set it before
 * onCreateControl fires.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;

public class OfflineLoginLayer implements ActivityLoader.ControlCallback {

    @Override
    public void run(ActivityHost act, Intent i) {
        // Kept for finishOfflineLogin, which reads the function code from it later.
        callIntent = i;
        Logger2.debug("Plugin.OfflineLoginLayer",
                new Object[]{"run entry!"});
        Activity ca = (Activity) act;

        try {
            ((ActivityControlHost) ca)
                    .setActivityControl(new OfflineLoginControl((ActivityHost) ca));
        } catch (Exception e) {
            Logger2.error("Plugin.OfflineLoginLayer",
                    "set control in run error!", e);
        }
    }

    private Intent callIntent = null;

    private class OfflineLoginControl extends BaseActivityControl {

        public OfflineLoginControl(ActivityHost act) {
            super(act);
            activity = (Activity) act;
        }

        Activity activity;

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            Logger2.debug("Plugin.OfflineLoginControl",
                    new Object[]{"onCreateControl Entry!"});

            super.onCreateControl(savedInstanceState);

            // A zero delay still defers the finish step to a later pass of the message queue, so
            // it runs after onCreateControl has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishOfflineLogin();
                }
            }, 0);
        }

        private void finishOfflineLogin() {
            String resultStr = "{\"data\":{\"mode\":\"offline\", \"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":1}";

            int funcCode = -1;

            // Stays true unless function code 258 is requested; only in that case is the logged-in
            // flag left unset.
            boolean isTokenValid = true;
            if (callIntent != null) {
                funcCode = callIntent.getIntExtra("function_code", -1);
                // function code 258 is not supported in offline mode
                if (258 == funcCode) {
                    isTokenValid = false;
                    resultStr = NetworkUtil.buildResultJson(0, "not support in offline mode");
                }
            }
            if(isTokenValid) {
                LoginInfo.setLoggedIn(true);
            }
            ((ActivityControlHost) activity).execCallback(resultStr);
            // The result reaches the host callback before the activity finishes.
            activity.finish();
        }

    }
}
