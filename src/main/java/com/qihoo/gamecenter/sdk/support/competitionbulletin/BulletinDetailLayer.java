/*
 * Hosts a bulletin detail screen inside a host activity. run stores the activity and intent,
 * requests the window features, applies the orientation from the "screen_orientation" extra, and
 * installs a DetailActivityControl on the host. The control builds a BulletinDetailWindow from
 * intent extras when the activity is created, shows it on the first window focus change (once the
 * url extra is checked), and destroys it with the activity. run must come before any control
 * callback, because the callbacks read the activity, intent and landscape fields it sets.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;

/**
 * 公告详细页面。
 */
public class BulletinDetailLayer implements ActivityLoader.ControlCallback {

    /**
     * Set in run; the control callbacks and showDetail read these, so they are null until run has
     * executed.
     */
    private Activity activity;
    private Intent intent;
    BulletinDetailWindow detailWindow;

    /**
     * true表示已经加载过页面，或者加载中。
     */
    private boolean loaded = false;
    /**
     * 记录启动时候的横竖屏。
     */
    private boolean landscape = false;

    /**
     * 切换到detail控制。
     */
    private class DetailActivityControl extends BaseActivityControl {

        public DetailActivityControl(ActivityHost host) {
            super(host);
        }

        /**
         * activity创建的时候要做的事情
         */
        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            
            // When the intent carries no background picture extra, the window background is
            // cleared so that only the detail window's own content is drawn.
            if (!intent.hasExtra("ui_background_pictrue"))
                activity.getWindow().setBackgroundDrawable(null);

            // String extras that are missing arrive here as null; the url is not checked at this
            // point but only later in showDetail, so an empty url still builds a window.
            detailWindow = new BulletinDetailWindow(activity,//
                    intent.getStringExtra("frame_pic"), //
                    intent.getStringExtra("cls_normal"),//
                    intent
                            .getStringExtra("cls_press"), //
                    intent.getStringExtra("url"),//
                    intent.getBooleanExtra("hide_bottom_bar", false),//
                    landscape,//
                    intent.getStringExtra("from"));//
            activity.setContentView(detailWindow);
        }

        @Override
        public void onBackPressedControl() {
            // Back first navigates inside the window; only when it cannot go back is close
            // reported with code 1 and the activity's normal back handling run.
            if ( detailWindow.goBackIfPossible() ) {
                return;
            }
            detailWindow.reportClose(1);
            super.onBackPressedControl();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            // The base control is torn down first, then the window releases its own resources.
            detailWindow.destroy();
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);

            // Focus can change many times, gained or lost; the flag limits showDetail to the first
            // change, which comes after the content view is in place.
            if (loaded) {
                return;
            }

            showDetail();
            loaded = true;
        }
    }

    private void showDetail() {
        String temp = intent.getStringExtra("url");
        // A missing or empty url shows an error toast and finishes the activity, so the window is
        // created but never shown.
        if (TextUtils.isEmpty(temp)) {
            ToastUtils.show(activity, "参数错误，得到的url为空");
            activity.finish();
            return;
        }
        detailWindow.show();
    }

    /**
     * 入口点
     */
    @Override
    public void run(ActivityHost host, Intent intent) {

        this.activity = (Activity) host;
        this.intent = intent;
        
        // Window features must be requested before setContentView, which is why this happens in
        // run, ahead of the control's onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);

        // With no intent, landscape stays false and portrait is applied.
        if (null != this.intent) {
            landscape = this.intent.getBooleanExtra("screen_orientation",false);
        }
        NetworkChecker.applyScreenOrientation(landscape, activity);

        try {
            // If the host is not an ActivityControlHost, the cast throws; the error is logged and
            // no control is installed, so none of this layer's lifecycle handling runs.
            ActivityControlHost controlHost = (ActivityControlHost) activity;
            controlHost.setActivityControl(new DetailActivityControl(host));
        } catch (Throwable t) {
            Logger.error("BulletinDetailLayer", "error on set control",
                    t.getLocalizedMessage());
            t.printStackTrace();
        }
    }

}
