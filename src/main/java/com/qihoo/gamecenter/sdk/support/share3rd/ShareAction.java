package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.SharedPrefs;
import com.qihoo.gamecenter.sdk.support.share3rd.logic.ShareController;

import org.json.JSONObject;

/**
 * The share screen (function code 2069): the share menu over the game, or, when the intent names
 * a channel in "share_type", that channel at once. The game gets {"errno": 1 shared, 2 cancelled,
 * 3 failed, 0 closed without sharing, "share_way": the channel, "errmsg"}.
 */
public class ShareAction implements ActivityLoader.ControlCallback {

    @Override
    public void run(ActivityHost host, Intent intent) {
        ((ActivityControlHost) host).setActivityControl(new ShareControl(host, intent));
    }

    /** The app id a channel shares under: the WeChat one the server gave, QQ's and Weibo's from the manifest. */
    static String keyFor(Context context, String shareType) {
        if (shareType == null) {
            return "";
        }
        if (shareType.startsWith("share2_wx")) {
            return ShareSwitchFetcher.getWeixinAppId(context);
        }
        if (shareType.startsWith("share2_qq")) {
            return DisplayUtils.getQQAppId(context);
        }
        if (shareType.equals("share2_weibo")) {
            return DisplayUtils.getWeiboAppKey(context);
        }
        return "";
    }

    /** A link is shared when there is one, else the picture. */
    static void putMethod(Intent intent) {
        if (TextUtils.isEmpty(intent.getStringExtra("share_method"))) {
            intent.putExtra("share_method", TextUtils.isEmpty(intent.getStringExtra("share_url"))
                    && !TextUtils.isEmpty(intent.getStringExtra("share_pic")) ? "share_type_img" : "share_type_url");
        }
    }

    static String result(int errno, String shareWay, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("errno", errno);
            json.put("share_way", shareWay == null ? "" : shareWay);
            json.put("errmsg", message == null ? "" : message);
        } catch (Exception e) {
            // the keys and values are plain
        }
        return json.toString();
    }

    private static class ShareControl extends BaseActivityControl
            implements ShareView.ShareListener, BaseSharer.SharerCallback {
        private final Activity activity;
        private final Intent intent;
        private ShareController controller;
        private ShareView view;
        private boolean done;

        ShareControl(ActivityHost host, Intent intent) {
            super(host);
            this.activity = (Activity) host;
            this.intent = intent;
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            new ShareSwitchFetcher().fetchShareSwitch(activity);
            String shareType = intent.getStringExtra("share_type");
            if (TextUtils.isEmpty(shareType)) {
                intent.putExtra("share_type", "share_default");
                intent.putExtra("share_type_defalut", "1");
                String slot = intent.getStringExtra("share_slot");
                if (TextUtils.isEmpty(intent.getStringExtra("share_desc")) && !TextUtils.isEmpty(slot)) {
                    intent.putExtra("share_desc", SharedPrefs.getString(activity, "share_tip_text__" + slot));
                }
            }
            if (!intent.hasExtra("share_btn_flg") && SharedPrefs.getString(activity, "share_weixin_appid") != null) {
                intent.putExtra("share_btn_flg",
                        (SharedPrefs.getBoolean(activity, "share_switch_weixintimeline", false) ? 1 : 0)
                        | (SharedPrefs.getBoolean(activity, "share_switch_weixinfriends", false) ? 2 : 0)
                        | 4 | 8
                        | (SharedPrefs.getBoolean(activity, "share_switch_copy", false) ? 16 : 0));
            }
            controller = new ShareController(activity);
            controller.setShareIntent(intent);
            view = new ShareView(activity, intent, controller, this);
            activity.setContentView(view);
            shareType = intent.getStringExtra("share_type");
            if (!"share_default".equals(shareType)) {
                start(shareType);
            }
        }

        private void start(String shareType) {
            intent.putExtra("share_type", shareType);
            putMethod(intent);
            controller.isSharing = true;
            view.showLoading("正在分享...");
            controller.startShare(keyFor(activity, shareType), this);
        }

        @Override
        public void onResult(int code, String errCode, String errMsg) {
            if (done) {
                return;
            }
            controller.reportShareResult(String.valueOf(code), errMsg);
            finish(code, errMsg);
        }

        private void finish(int errno, String message) {
            if (done) {
                return;
            }
            done = true;
            view.hideLoading();
            ((ActivityControlHost) activity).execCallback(result(errno, controller.getShareType(), message));
            view.hideWithAnimation(new ShareView.OnHideListener() {
                @Override
                public void onHidden() {
                    activity.finish();
                }
            });
        }

        @Override
        public void onFriendsCircleClick() {
            start("share2_wx_timeline");
        }

        @Override
        public void onWechatClick() {
            start("share2_wx_friends");
        }

        @Override
        public void onQqClick() {
            start("share2_qq_friends");
        }

        @Override
        public void onQzoneClick() {
            start("share2_qq_qzone");
        }

        @Override
        public void onWeiboClick() {
            start("share2_weibo");
        }

        @Override
        public void onCopyLinkClick() {
            start("share2_clip_board");
        }

        @Override
        public void onMenuBackgroundClick() {
            finish(0, null);
        }

        @Override
        public void onBackPressedControl() {
            finish(0, null);
        }

        @Override
        public void onResumeControl() {
            controller.onResume(activity);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            controller.handleActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onDestroyControl() {
            controller.release();
        }
    }
}
