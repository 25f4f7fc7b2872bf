package com.qihoo.gamecenter.sdk.support.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.ValueCallback;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;

/**
 * The web page screen (2049, the message page 2057, the forum 2090): a BBSView showing
 * "page_url" ("url" when the page was asked for in a params JSON), opened from "page_from".
 * Back goes back in the page before it closes the screen; a file the page asked for comes back
 * through onActivityResult.
 */
public class WebPageAction implements ActivityLoader.ControlCallback {
    private static final int FILE_CHOOSER_REQUEST = 1001;

    public void run(ActivityHost host, final Intent intent) {
        final Activity activity = (Activity) host;
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!intent.hasExtra("page_url") && intent.hasExtra("url")) {
            intent.putExtra("page_url", intent.getStringExtra("url"));
        }
        final boolean landscape = intent.getBooleanExtra("screen_orientation",
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        NetworkChecker.setOrientation(landscape, activity);
        ((ActivityControlHost) host).setActivityControl(new BaseActivityControl(host) {
            private BBSView view;
            private boolean started = false;

            public void onCreateControl(Bundle savedInstanceState) {
                view = new BBSView(activity, intent, landscape);
                view.setFileChooserActivityCode(FILE_CHOOSER_REQUEST);
                activity.setContentView(view);
            }

            public void onWindowFocusChangedControl(boolean hasFocus) {
                // The page is laid out to the screen's size, which is known once it has focus.
                if (hasFocus && !started && !activity.isFinishing()) {
                    started = true;
                    view.init();
                }
            }

            public void onResumeControl() {
                view.onResume();
            }

            public void onPauseControl() {
                view.onPause();
            }

            public void onDestroyControl() {
                view.destroy();
            }

            public void onBackPressedControl() {
                if (!view.goBack()) {
                    super.onBackPressedControl();
                }
            }

            public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
                if (requestCode != FILE_CHOOSER_REQUEST) {
                    return;
                }
                Uri uri = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                ValueCallback single = view.getUploadMessage();
                if (single != null) {
                    single.onReceiveValue(uri);
                    view.setUploadMsg(null);
                }
                ValueCallback multiple = view.getUploadMessage2();
                if (multiple != null) {
                    multiple.onReceiveValue(uri == null ? null : new Uri[] {uri});
                    view.setUploadMsg2(null);
                }
            }
        });
    }
}
