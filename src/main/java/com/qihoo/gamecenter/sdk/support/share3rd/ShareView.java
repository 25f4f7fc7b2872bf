/*
 * Bottom-sheet share menu laid over the host activity. The constructor reads orientation, button
 * mask, slot and type from the launching Intent, builds a white panel of share buttons in a
 * full-size RelativeLayout with a hidden loading overlay, and fades in a dimmed background. Each
 * button tap, and a tap on the dimmed area outside the panel, goes to a ShareListener; the view
 * itself never shares. Callers drive the rest: showLoading and hideLoading toggle the overlay, and
 * hideWithAnimation slides the panel out and calls back when the animation ends.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.support.share3rd.logic.ShareController;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import rentebex.baseframe.kengsdk.R;

public class ShareView extends RelativeLayout {

    /**
     * Full-screen overlay added after the panel, so it draws above the panel when visible.
     */
    private ManualLoginProgress loadingView;

    /**
     * Read from the Intent; it stays true when the extra is missing or no Intent is given.
     */
    private boolean landscape = true;
    /**
     * True only while hideWithAnimation's slide-out runs.
     */
    private boolean animating = false;

    /**
     * Bitmask from the Intent that applyButtonFlags uses to hide buttons; 255 has every checked
     * bit set, so all those buttons stay.
     */
    private int buttonFlags = 255;

    private View menuView;
    private View friendsCircleButton;
    private View wechatButton;
    private View qqButton;
    private View qzoneButton;
    private View weiboButton;
    private View copyLinkButton;

    private ShareListener listener;

    private Activity activity;
    private ThemeManager imageHelper;

    private ShareController shareParams;

    private String shareSlot;
    private String shareType;
    private boolean hasShareUrl;

    /**
     * One listener serves every button, the panel and the view itself, and tells them apart by
     * identity. It must be attached after initButtons has filled the fields, and every branch does
     * nothing when no ShareListener was given.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == friendsCircleButton) {
                if (listener != null) {
                    listener.onFriendsCircleClick();
                }
            } else if (v == wechatButton) {
                if (listener != null) {
                    listener.onWechatClick();
                }
            } else if (v == qqButton) {
                if (listener != null) {
                    listener.onQqClick();
                }
            } else if (v == qzoneButton) {
                if (listener != null) {
                    listener.onQzoneClick();
                }
            } else if (v == weiboButton) {
                if (listener != null) {
                    listener.onWeiboClick();
                }
            } else if (v == copyLinkButton) {
                if (listener != null) {
                    listener.onCopyLinkClick();
                }
            } else if (v == ShareView.this) {
                if (listener != null) {
                    listener.onMenuBackgroundClick();
                }
            }

        }
    };

    public ShareView(Context context, Intent intent, ShareController shareParams, ShareListener listener) {
        super(context);
        this.shareParams = shareParams;

        // The context must be an Activity: the cast throws otherwise, and createLandscapeMenu
        // reads display metrics through it.
        activity = (Activity) context;
        imageHelper = ThemeManager.getInstance(context);

        if (intent != null) {
            landscape = intent.getBooleanExtra("screen_orientation", true);
            buttonFlags = intent.getIntExtra("share_btn_flg", 255);
            shareSlot = intent.getStringExtra("share_slot");
            shareType = intent.getStringExtra("share_type");

            if (!TextUtils.isEmpty(intent.getStringExtra("share_url"))) {
                hasShareUrl = true;
            }
        }

        this.listener = listener;
        // The order matters: initView builds the panel and buttons, initEvents wires them and
        // applies the mask, and only then is the view shown.
        initView(context);
        initEvents();
        // The panel becomes visible only for share type "share_default"; for any other type, or
        // none, the background still dims but the panel stays GONE.
        showMenu("share_default".equals(shareType));
    }

    /**
     * Builds one button as a vertical column: a 32x28 dp icon whose drawables are set through
     * ThemeManager, with the pressed id passed twice, above a 24 dp label aligned to its bottom.
     * The width is the column width that the caller chooses.
     */
    private View createShareItem(Context context, int drawableResIdNormal, int drawableResIdPressed, String buttonText, int width) {
        LinearLayout.LayoutParams ll = null;
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView buttonImageView = new ImageView(context);
        buttonImageView.setLayoutParams(new LinearLayout.LayoutParams(
                NetworkUtil.dipToPx(context, 32),
                NetworkUtil.dipToPx(context, 28)
        ));
        imageHelper.setDrawableStates(
                buttonImageView,
                drawableResIdNormal,
                drawableResIdPressed,
                drawableResIdPressed);
        buttonImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(buttonImageView);

        TextView textView = new TextView(context);
        ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                NetworkUtil.dipToPx(context, 24));
        ll.bottomMargin = 0;
        ll.gravity = Gravity.BOTTOM;
        textView.setLayoutParams(ll);
        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.ITEM_LABEL);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setText(buttonText);
        layout.addView(textView);

        return layout;
    }

    private void initView(Context context) {
        Logger.debug("ShareView", "initUI entry!");
        // Starts fully transparent; showMenu applies the dim.
        setBackgroundColor(0x00000000);
        menuView = createMenuView(context);
        // Hidden until showMenu decides whether to slide it in.
        menuView.setVisibility(View.GONE);
        addView(menuView);

        loadingView = new ManualLoginProgress(activity, null);
        loadingView.setVisibility(View.GONE);
        addView(loadingView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates all six buttons at the same width. The Weibo button starts GONE and applyButtonFlags
     * never touches it.
     */
    private void initButtons(Context context, int width) {
        friendsCircleButton = createShareItem(context,
                R.drawable.ic_pengyouquan,
                R.drawable.ic_pengyouquan_press,
                "朋友圈",
                width);
        wechatButton = createShareItem(context,
                R.drawable.ic_weixin,
                R.drawable.ic_weixin_press,
                "微信好友",
                width);
        qqButton = createShareItem(context,
                R.drawable.ic_qq,
                R.drawable.ic_qq_press,
                "QQ好友",
                width);

        qzoneButton = createShareItem(context,
                R.drawable.ic_qqkongjian,
                R.drawable.ic_qqkongjian_press,
                "QQ空间",
                width);

        weiboButton = createShareItem(context,
                R.drawable.ic_qq,
                R.drawable.ic_qq_press,
                "微博",
                width);
        weiboButton.setVisibility(View.GONE);
        copyLinkButton = createShareItem(context,
                R.drawable.ic_fuzhilianjie,
                R.drawable.ic_fuzhilianjie_press,
                "复制链接",
                width);
    }

    private void showMenu(boolean animated) {
        Logger.debug("ShareView", "show entry!");
        if (animated) {
            menuView.startAnimation(slideInAnimation());
            menuView.setVisibility(View.VISIBLE);
        }
        startAnimation(fadeInAnimation());
        setBackgroundColor(0x66000000);
    }

    /**
     * A true landscape flag builds the fixed 70 dp column layout from createPortraitMenu; false
     * builds the layout whose columns split the screen width.
     */
    private View createMenuView(Context context) {
        Logger.debug("ShareView", "createMenuView entry!");

        if (landscape) {
            return createPortraitMenu(context);
        } else {
            return createLandscapeMenu(context);
        }
    }

    private View createLandscapeMenu(Context context) {
        //base layout
        LinearLayout layout = new LinearLayout(context);
        // The panel is 100 dp tall and pinned to the bottom of the parent RelativeLayout.
        LayoutParams rl = new LayoutParams(
                LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 100));
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layout.setLayoutParams(rl);
        layout.setBackgroundColor(Color.WHITE);
        layout.setOrientation(LinearLayout.VERTICAL);

        //horizontal layout, store buttons
        LinearLayout layout2 = new LinearLayout(context);

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ll.gravity = Gravity.CENTER_HORIZONTAL;
        ll.topMargin = NetworkUtil.dipToPx(context, 26);
        ll.bottomMargin = NetworkUtil.dipToPx(context, 22);

        layout2.setLayoutParams(ll);
        layout2.setOrientation(LinearLayout.HORIZONTAL);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The screen width is split into five even columns: on a 1080 px wide display each is 1080
        // / 5 = 216 px. All six buttons are added, but with Weibo GONE at most five take space.
        int numberOfButtons = 5;
        int width = dm.widthPixels / numberOfButtons;
        initButtons(context, width);

        layout2.addView(friendsCircleButton);
        layout2.addView(wechatButton);
        layout2.addView(qqButton);
        layout2.addView(qzoneButton);
        layout2.addView(weiboButton);
        layout2.addView(copyLinkButton);

        layout.addView(layout2);

        return layout;
    }

    /**
     * Must run after initView, because it dereferences every button field.
     */
    private void initEvents() {
        Logger.debug("ShareView", "initEvent entry!");

        friendsCircleButton.setOnClickListener(clickListener);
        wechatButton.setOnClickListener(clickListener);
        qqButton.setOnClickListener(clickListener);
        qzoneButton.setOnClickListener(clickListener);
        weiboButton.setOnClickListener(clickListener);
        copyLinkButton.setOnClickListener(clickListener);

        // A listener makes the panel clickable, so taps on its empty area stop there; no branch
        // matches the panel, so they do nothing and never reach the background branch.
        menuView.setOnClickListener(clickListener);

        setOnClickListener(clickListener);

        // The buttons exist by now, so the mask can hide them.
        initExtra();
        applyButtonFlags();
    }

    private View createPortraitMenu(Context context) {
        LinearLayout layout = new LinearLayout(context);
        LayoutParams rl = new LayoutParams(
                LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 100));
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layout.setLayoutParams(rl);
        layout.setBackgroundColor(Color.WHITE);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout layout2 = new LinearLayout(context);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
        ll.topMargin = NetworkUtil.dipToPx(context, 26);
        ll.bottomMargin = NetworkUtil.dipToPx(context, 22);
        layout2.setLayoutParams(ll);
        layout2.setOrientation(LinearLayout.HORIZONTAL);

        // Each column is a fixed 70 dp, so five visible buttons take 350 dp whatever the screen
        // width; the Weibo button is not added in this layout.
        initButtons(context, NetworkUtil.dipToPx(context, 70));

        layout2.addView(friendsCircleButton);
        layout2.addView(wechatButton);
        layout2.addView(qqButton);
        layout2.addView(qzoneButton);
        layout2.addView(copyLinkButton);

        layout.addView(layout2);

        return layout;
    }

    private void initExtra() {
    }

    // bits of "share_btn_flg": 1 moments, 2 wechat, 4 qq, 8 qzone, 16 copy link
    private void applyButtonFlags() {
        // Buttons are only hidden here, never shown again, so this runs once after the buttons are
        // built; with the bits above, a mask of 6 leaves just the WeChat and QQ buttons, and a
        // mask of 0 leaves the panel empty.
        if (!NetworkUtil.hasFlag(buttonFlags, 1)) {
            friendsCircleButton.setVisibility(View.GONE);
        }
        if (!NetworkUtil.hasFlag(buttonFlags, 2)) {
            wechatButton.setVisibility(View.GONE);
        }
        if (!NetworkUtil.hasFlag(buttonFlags, 4)) {
            qqButton.setVisibility(View.GONE);
        }
        if (!NetworkUtil.hasFlag(buttonFlags, 8)) {
            qzoneButton.setVisibility(View.GONE);
        }
        if (!NetworkUtil.hasFlag(buttonFlags, 16)) {
            copyLinkButton.setVisibility(View.GONE);
        }
    }

    private Animation slideInAnimation() {
        // Starts one panel height below its place and ends in place over 200 ms, slowing toward
        // the end; a 100 dp panel enters from 100 dp lower.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(200);
        return animation;
    }

    private Animation slideOutAnimation() {
        // Mirror of slideInAnimation: the panel moves from its place down by its own height.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(200);
        return animation;
    }

    private Animation fadeInAnimation() {
        // Fades the whole view, background and panel, from invisible to opaque over 200 ms.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(200);
        return animation;
    }

    private Animation fadeOutAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(200);
        return animation;
    }

    /**
     * Clears both the view visibility and the overlay's own state, mirroring showLoading;
     * isLoading asks the overlay through isShowing.
     */
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.hide();
    }

    public void hideWithAnimation(final OnHideListener listener) {
        // Ignored while a slide-out is already running, so each started hide calls its
        // OnHideListener once.
        if (animating) return;

        animating = true;

        Animation animation = slideOutAnimation();

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Reset before the callback, so the listener can start another hide.
                animating = false;
                if (listener != null) {
                    listener.onHidden();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // The animation starts before the panel is set GONE, so the parent keeps drawing it while
        // it slides out; the background fades at the same time.
        menuView.startAnimation(animation);
        menuView.setVisibility(View.GONE);
        startAnimation(fadeOutAnimation());
        // Removes the dim that showMenu set.
        setBackgroundColor(0x00000000);
    }

    public void showLoading(String message) {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show(message);
    }

    public boolean isLoading() {
        return loadingView.isShowing();
    }

    /**
     * One method per button plus one for the dimmed background, each called from the click
     * listener on the UI thread.
     */
    public interface ShareListener {
        void onFriendsCircleClick();
        void onWechatClick();
        void onQqClick();
        void onQzoneClick();
        void onWeiboClick();
        void onCopyLinkClick();
        void onMenuBackgroundClick();
    }

    public interface OnHideListener {
        void onHidden();
    }
}
