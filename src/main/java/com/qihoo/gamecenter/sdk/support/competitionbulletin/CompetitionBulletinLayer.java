/*
 * Shows a full-screen bulletin picture with invisible tap areas inside a host activity that the
 * SDK's ActivityLoader drives. run receives the host and the launching intent, sets window
 * features and orientation, installs an ActivityControl whose create callback builds the view, and
 * reports show statistics. setupView loads the picture from the pic_path extra, sizes it to the
 * screen in createPicLayout, and lays a detail area and a close area over it, anchored to the
 * picture's view id. Taps go through one listener: close finishes the activity, detail opens an
 * internal URL, a web page or a game-union plugin, and BulletinDisplayManager hears onBulletinShow
 * once the view is up and onBulletinClose when a route ends the bulletin.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

/**
 * Keeps the host activity and its intent from run; the other members read them, so run must come
 * first.
 */
public class CompetitionBulletinLayer implements ActivityLoader.ControlCallback {
    private Activity activity = null;
    private Intent intent = null;
    private RelativeLayout rootLayout = null;
    private View detailButton = null;
    private View closeButton = null;
    private Drawable contentDrawable = null;
    /**
     * Picture size in pixels computed by createPicLayout and reused by addClickViews to size the
     * tap areas.
     */
    private int imgWidth = 0;
    private int imgHeight = 0;
    /**
     * Space between the picture's bottom and the screen's bottom; it also shifts the close area up
     * when the picture is height-limited.
     */
    private int bottomGap = 0;
    /**
     * True when the picture had to be fitted to the screen height instead of its width.
     */
    private boolean isHScreen = false;

    /*
     * (non-Javadoc)
     * @see com.qihoo.gamecenter.sdk.common.ActivityLoader.ControlCallback#run(com.qihoo.gamecenter.sdk.common.ActivityHost, android.content.Intent)
     */
    @Override
    public void run(ActivityHost context, Intent intent) {
        activity = (Activity) context;
        this.intent = intent;
        // Both window features are requested before any content is set, since Android only accepts
        // feature requests before setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        //是否横屏
        boolean isLandscape = this.intent.getBooleanExtra("screen_orientation", true);
        Logger.debug("CompetitionBulletinLayer", "landscape: ", isLandscape);
        NetworkChecker.setOrientation(isLandscape, activity);
        // The host is cast to ActivityControlHost; if that fails the error is only logged.
        try {
            ((ActivityControlHost) activity)
                    .setActivityControl(new ActivityControl((ActivityHost) activity));
        } catch (Throwable tr) {
            Logger.error("CompetitionBulletinLayer", tr.getLocalizedMessage());
        }

        // statParams, filled once here, is sent with every later close and detail report.
        statParams.put("url", this.intent.getStringExtra("url"));
        Logger.debug("CompetitionBulletinLayer", "mIntent.getIntExtra(BulletinDetailLayer.PARAM_id,0) = " + this.intent.getIntExtra("activityid", 0) );
        statParams.put("activityid", String.valueOf(this.intent.getIntExtra("activityid", 0)));
        ActionReporter.report(activity, "360sdk_bulletin_all_show", statParams);
        // Logged in means LoginInfo has both a user id and an access token.
        if(!TextUtils.isEmpty(LoginInfo.getUserId()) && !TextUtils.isEmpty(LoginInfo.getAccessToken())) {
            QHStatDo.event("360sdk_bulletin_show_logined", null);
            ActionReporter.report(activity, "360sdk_bulletin_show_logined", statParams);
        } else {
            QHStatDo.event("360sdk_bulletin_show_not_login", null);
            ActionReporter.report(activity, "360sdk_bulletin_show_not_login", statParams);
        }
    }

    /**
     * 控制 activity 的相关事件
     */
    private class ActivityControl extends BaseActivityControl {
        public ActivityControl(ActivityHost context) {
            super(context);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // Built in the host's create callback rather than in run.
            setupView();
        }
    }

    /**
     * Finishes the activity when the picture cannot be loaded; onBulletinShow is reported only
     * after both layers are in place.
     */
    private void setupView() {
        // load pic
        loadContentDrawable();
        if (contentDrawable == null) {
            Logger.debug("CompetitionBulletinLayer", "init content drawable failed!");
            activity.finish();
            return;
        }

        addContentLayout(activity);
        addClickViews(activity);
        BulletinDisplayManager.getInstance().onBulletinShow();
    }

    /**
     * 添加内容背景等
     *
     * @param context
     */
    private void addContentLayout(Context context) {
        // Without a ui_background_pictrue extra the window background is removed, leaving only the
        // translucent root color behind the picture.
        if (!intent.hasExtra("ui_background_pictrue")) {
            activity.getWindow().setBackgroundDrawable(null);
        }
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundDrawable(new ColorDrawable(0x99000000)); // 黑色60%
        // add pic layer
        View picLayout = createPicLayout(context);
        // createPicLayout returns null after finishing the activity when the picture still cannot
        // load; the empty root is still set.
        if (picLayout != null)
            rootLayout.addView(picLayout);
        activity.setContentView(rootLayout);
    }

    /**
     * 跳转到网页
     *
     * @param url
     */
    private void openPage(String url) {
        // 游戏联盟插件调用
        if (GameUnionHelper.isGameUnionUrl(activity, url)) {
            // Game-union URLs skip the web page: the call is reported and the bulletin is closed
            // at once.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("url", url);
            param.put("from", "CompetitionBulletinLayer");
            ActionReporter.report(activity, "360sdk_support_gameunion_plugin_call", param);
            BulletinDisplayManager.getInstance().onBulletinClose();
            return ;
        }

        // Other URLs open as a host web page with function code 2049, this layer's orientation
        // flag and the URL under page_url; the bulletin is reported closed only when that page
        // finishes.
        Intent bgIntent = new Intent();
        bgIntent.putExtra("function_code", 2049);
        bgIntent.putExtra("screen_orientation",
                intent.getBooleanExtra("screen_orientation", true));
        bgIntent.putExtra("page_url", url);
        bgIntent.putExtra("is_in_sdk_call", true);
        NetworkUtil.launch(activity, bgIntent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                BulletinDisplayManager.getInstance().onBulletinClose();
            }
        });
    }

    /**
     * 创建公告图片布局
     *
     * @param context
     * @return
     */
    private View createPicLayout(Context context) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenW = display.getWidth();
        int screenH = display.getHeight();

        // Reloads once in case the picture was not loaded earlier; a second failure finishes the
        // activity.
        if (contentDrawable == null) {
            loadContentDrawable();
            if (contentDrawable == null) {
                Logger.debug("CompetitionBulletinLayer", "reinit content drawable failed!");
                activity.finish();
                return null;
            }
        }

        // Fits the picture to the screen width keeping its aspect ratio, or to the height if that
        // is too tall. An 800x400 picture on a 1080x1920 screen: rate 0.5, size 1080x540, gap
        // 1920/4 = 480. A 400x800 picture on a 1920x1080 screen: 1920x3840 is too tall, so
        // 540x1080, isHScreen true, gap 8*1080/100 = 86.
        float rate = (float) contentDrawable.getIntrinsicHeight()
                / contentDrawable.getIntrinsicWidth();
        if (rate > 0) {
            imgWidth = screenW;
            imgHeight = (int) (imgWidth * rate);
            if (imgHeight > screenH) {
                imgHeight = screenH;
                imgWidth = (int) (imgHeight / rate);
                isHScreen = true;
            }
            bottomGap = screenH / 4;
            if (isHScreen) {
                bottomGap = 8 * screenH / 100;
            }
        } else {
            // With a ratio not above zero the same fitting is done in integer arithmetic from the
            // raw intrinsic sizes.
            int srcH = contentDrawable.getIntrinsicHeight();
            int srcW = contentDrawable.getIntrinsicWidth();
            imgWidth = screenW;
            imgHeight = imgWidth * srcH / srcW;
            if (imgHeight > screenH) {
                imgHeight = screenH;
                imgWidth = imgHeight * srcW / srcH;
                isHScreen = true;
            }
            bottomGap = screenH / 4;
            if (isHScreen) {
                bottomGap = 8 * screenH / 100;
            }
        }
        Logger.debug("CompetitionBulletinLayer", "rate:", rate, "  mImgW:", imgWidth, " mIsHScreen:",
                isHScreen, "  scrnw:", screenW, "  scrnh:", screenH, " mBottomGap:", bottomGap);

        FrameLayout layout = new FrameLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWidth,
                imgHeight);
        // The picture sits horizontally centered, bottomGap above the screen's bottom.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.bottomMargin = bottomGap;
        layout.setLayoutParams(layoutParams);
        // Id 1 is the anchor that addClickViews aligns the tap areas to.
        layout.setId(1);

        ImageView imgView = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgWidth, imgHeight);
        params.gravity = Gravity.BOTTOM;
        imgView.setImageDrawable(contentDrawable);
        // FIT_XY stretches the picture to exactly imgWidth by imgHeight, which the ratio above
        // keeps undistorted up to rounding.
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setLayoutParams(params);
        layout.addView(imgView);

        return layout;
    }

    /**
     * 加载公告图片
     */
    private void loadContentDrawable() {
        String picPath = intent.getStringExtra("pic_path");
        Logger.debug("CompetitionBulletinLayer", "content pic: ", picPath);
        // A missing path, or a file that cannot be decoded, leaves contentDrawable null, which
        // callers treat as failure.
        if (!TextUtils.isEmpty(picPath)) {
            try {
                contentDrawable = BitmapDrawable.createFromPath(picPath);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Views are matched by identity, so only the two tap areas created in addClickViews
            // react.
            if (detailButton == arg0) {
                onDetailClicked();
            } else if (closeButton == arg0) {
                onCloseClicked();
            }
        }
    };

    /**
     * Raw map shared by all reports from this layer; it is filled in run.
     */
    private HashMap statParams = new HashMap();
    /**
     * 关闭按钮点击
     */
    private void onCloseClicked() {
        Logger.debug("CompetitionBulletinLayer", "close btn clicked!");
        // Reports, finishes the host activity and tells BulletinDisplayManager the bulletin
        // closed.
        ActionReporter.report(activity, "360sdk_bulletin_close_click", statParams);
        activity.finish();
        BulletinDisplayManager.getInstance().onBulletinClose();
    }

    /**
     * 增加点击按钮，没有提示
     *
     * @param context
     */
    private void addClickViews(Context context) {
        /*
         * detail button
         *
         * 把detail按钮去除,在点击按钮上添加点击事件.
         */
        boolean haveDetailBtn = intent.getBooleanExtra("have_detail_button", false);
        // Tap areas are fractions of the picture size: close is a fifth of its width by a quarter
        // of its height, detail a third of its width by a fifth of its height.
        int gap = imgWidth / 5;// 关闭按钮的宽
        int gapHeight = imgHeight / 4;// 关闭按钮的高
        int itemHeight = imgHeight / 5;// detail 的高
        int detailWidth = imgWidth / 3;// detail layout 的 width

        // Plain Views with no background act as invisible hit areas over the picture.
        detailButton = new View(context);
        RelativeLayout.LayoutParams pm;
        // Without the have_detail_button extra the detail area fills the whole root, so any tap
        // outside the close area counts as a detail tap.
        if (haveDetailBtn)
        {
            pm = new RelativeLayout.LayoutParams(detailWidth, itemHeight);// 调整大小
            pm.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
            // -1 is the value of RelativeLayout.TRUE.
            pm.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        } else {
            pm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        detailButton.setLayoutParams(pm);
        detailButton.setOnClickListener(clickListener);
        // Added before the close area, so the close area, added later, sits on top and receives
        // taps where they overlap.
        rootLayout.addView(detailButton);

        closeButton = new View(context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(gap, gapHeight);// 调整大小
        param.addRule(RelativeLayout.ALIGN_RIGHT, 1);// ALIGN_RIGHT：对齐某一控件右边缘。
        param.addRule(RelativeLayout.ALIGN_TOP, 1);
        // The close area starts 5/16 of the picture height below its top, e.g. 450 px for a
        // 1440-high picture; when height-limited, bottomGap is subtracted, e.g. 1080*5/16 = 337
        // minus 86 gives 251.
        param.topMargin = imgHeight * 5 / 16;
        if (isHScreen)
            param.topMargin -= bottomGap;
        closeButton.setLayoutParams(param);
        closeButton.setOnClickListener(clickListener);
        rootLayout.addView(closeButton);
    }

    /**
     * Internal and empty URLs close the bulletin at once; a web URL closes it when its page
     * finishes, or at once for game union. Without network the method returns before reporting and
     * the layer stays open; every other path reports the click and finishes the activity.
     */
    private void onDetailClicked() {
        Logger.debug("CompetitionBulletinLayer", "detail btn clicked!");
        String url = intent.getStringExtra("url");

        if(BulletinHelper.isInternalUrl(url)) {
            BulletinHelper.openSpecialUrl(activity, url);
            BulletinDisplayManager.getInstance().onBulletinClose();
        } else if(!TextUtils.isEmpty(url)) {
            if (!NetworkChecker.checkNetwork(activity, "无法连接到网络，请检查您的手机网络设置！")) {
                return;
            }
            openPage(url);
        } else {
            BulletinDisplayManager.getInstance().onBulletinClose();
        }

        QHStatDo.event("360sdk_bulletin_detail_click", null);
        ActionReporter.report(activity, "360sdk_bulletin_detail_click", statParams);
        activity.finish();
    }
}
