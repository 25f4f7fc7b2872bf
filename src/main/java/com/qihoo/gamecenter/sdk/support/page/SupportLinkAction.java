package com.qihoo.gamecenter.sdk.support.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageWindow;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;

/**
 * The system message list (2059): a SystemMessageWindow that loads the user's messages, with
 * "sysmsg_list_expand_msg" opened. While it shows, the message queries pause; closing it reports
 * what was read.
 */
public class SupportLinkAction implements ActivityLoader.ControlCallback {

    public void run(ActivityHost host, final Intent intent) {
        final Activity activity = (Activity) host;
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final boolean landscape = intent.getBooleanExtra("screen_orientation",
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        NetworkChecker.setOrientation(landscape, activity);
        ((ActivityControlHost) host).setActivityControl(new BaseActivityControl(host) {
            private SystemMessageWindow window;
            private boolean opened = false;

            public void onCreateControl(Bundle savedInstanceState) {
                window = new SystemMessageWindow(activity, new SystemMessageWindow.OnCloseListener() {
                    public void onClose() {
                        activity.finish();
                    }
                }, landscape);
                activity.setContentView(window);
            }

            public void onWindowFocusChangedControl(boolean hasFocus) {
                // The window sizes its card to its own size, which is known once it has focus.
                if (hasFocus && !opened && !activity.isFinishing()) {
                    opened = true;
                    window.open();
                    String expandMsg = intent.getStringExtra("sysmsg_list_expand_msg");
                    if (!TextUtils.isEmpty(expandMsg)) {
                        window.setExpandMsg(expandMsg);
                    }
                    window.reload();
                }
            }

            public void onDestroyControl() {
                if (opened) {
                    window.close();
                }
            }
        });
    }
}
