package com.qihoo.gamecenter.sdk.support.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.cservice.CServiceMainLayout;

/**
 * The customer service centre (2068): a CServiceMainLayout opened on "custom_service_default_tab".
 * Back closes what the layout has open before it closes the screen.
 */
public class ExternalPageAction implements ActivityLoader.ControlCallback {
    public void run(ActivityHost host, final Intent intent) {
        final Activity activity = (Activity) host;
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ActivityControlHost) host).setActivityControl(new BaseActivityControl(host) {
            private CServiceMainLayout layout;

            public void onCreateControl(Bundle savedInstanceState) {
                layout = new CServiceMainLayout(activity, intent);
                activity.setContentView(layout);
            }

            public void onBackPressedControl() {
                if (!layout.handleBack()) {
                    super.onBackPressedControl();
                }
            }
        });
    }
}
