package com.qihoo.gamecenter.sdk.support.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;

/**
 * The quit dialog (2050): a QuitView whose buttons answer the game {"which":..,"label":..}; the
 * back key answers as its close mark does. With the dialog switched off by the game
 * (Matrix2.setQuitViewDisabled) the screen closes at once.
 */
public class SupportPageAction implements ActivityLoader.ControlCallback {

    public void run(ActivityHost host, final Intent intent) {
        final Activity activity = (Activity) host;
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!QuitView.enabled) {
            activity.finish();
            return;
        }
        ((ActivityControlHost) host).setActivityControl(new BaseActivityControl(host) {
            private QuitView view;

            public void onCreateControl(Bundle savedInstanceState) {
                view = new QuitView(activity, intent);
                activity.setContentView(view);
            }

            public void onBackPressedControl() {
                view.markBackKeyPressed();
                view.onQuitChosen(activity, 0, "返回键/X关闭");
                activity.finish();
            }
        });
    }
}
