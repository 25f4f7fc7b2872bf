/*
 * Builds the dark header bar of the payment screens in code. It holds a back button on the left, a
 * centred bold title, and a menu button on the right that starts hidden. Clicks on the back and
 * menu containers go to ClickListener callbacks, which setBackBtn and setMenuBtn supply; those
 * calls also reveal the buttons and can replace their drawables. When system messages are enabled,
 * a badge sits on the menu button: updateBadge shows or hides it from SystemMessageManager's
 * customer-service flag, and opening the menu hides it. Five quick taps on the title start a
 * network diagnosis, so the constructor's context must be an Activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseCallback;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseConfig;
import com.qihoo.gamecenter.sdk.common.diagnose.NetDiagnose;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

public class PayHeaderView extends APayWidget {

    /**
     * Kept for the dp-to-pixel conversions and for the diagnosis launch, which casts it to
     * Activity.
     */
    private Context context;

    private ImageView backIcon, menuIcon;

    private TextView titleView, newBadge;

    /**
     * Both listeners stay null until setBackBtn or setMenuBtn is called. The container click
     * handlers check for null, so an earlier tap does nothing.
     */
    private ClickListener backListener, menuListener;

    /**
     * The containers, not the icons, take the clicks. The back container is 42 dp wide around a 12
     * dp icon, so the tap area is much larger than the icon.
     */
    private RelativeLayout backContainer, menuContainer;

    public PayHeaderView(Context context, Intent intent) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Unless forced, the badge is only set to GONE, so it can be shown again. A forced call
     * detaches it from menuContainer. After detaching, showBadge still changes its visibility,
     * but it is no longer inside the header.
     */
    private final void hideBadge(boolean forceRemove) {
        if (newBadge != null && !forceRemove) {
            newBadge.setVisibility(GONE);
        } else {
            menuContainer.removeView(newBadge);
        }
    }

    private void initViews() {

        // header
        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 45));
        // The bar's height is fixed at 45 dp, converted to pixels, and its width matches the
        // parent.
        this.setLayoutParams(headerLayoutParams);
        this.setBackgroundColor(0xff383736);

        // back
        RelativeLayout.LayoutParams backContainerLayoutParams = new RelativeLayout.LayoutParams(
            DisplayUtils.dipToPx(context, 42), LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, which switches the rule on. The same value is used for every
        // addRule call in this class.
        backContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        backContainer = new RelativeLayout(context);
        backContainer.setLayoutParams(backContainerLayoutParams);

        RelativeLayout.LayoutParams backIconLayoutParams = new RelativeLayout.LayoutParams(
            DisplayUtils.dipToPx(context, 12), DisplayUtils.dipToPx(context, 20));
        backIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        backIcon = new ImageView(context);
        backIcon.setLayoutParams(backIconLayoutParams);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // res is inherited from APayWidget. The last two ids are the same, so two of the three
        // drawable slots share one image.
        res.setStateDrawable(backIcon, 1073741886, 1073741887, 1073741887);
        backContainer.addView(backIcon);

        // The listener field is read at click time, not captured here, so a listener set later
        // through setBackBtn still takes effect.
        backContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backListener != null) {
                    backListener.onClick(view);
                }
            }
        });

        this.addView(backContainer);

        // title
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        int titlePadding = DisplayUtils.dipToPx(context, 18);
        titleView = new TextView(context);
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleDimen(20));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        this.addView(titleView);

        // five quick taps on the title start a network diagnosis
        titleView.setOnTouchListener(new View.OnTouchListener() {
            // This tap state lives inside the anonymous listener, so each header counts its own
            // taps, and the count survives across separate touch sequences.
            private long lastTapTime = 0L;
            private int tapCount = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                Logger2.debug(tag, new Object[]{"点击事件" + action});
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        long curTapTime = System.currentTimeMillis();
                        // A press less than 300 ms after the previous press extends the streak;
                        // otherwise the count restarts at 1. For example, presses at 0, 200, 450,
                        // 700 and 950 ms give counts 1 through 5. A gap of exactly 300 ms resets
                        // the count.
                        if (curTapTime - lastTapTime >= 300L) {
                            tapCount = 1;
                        } else {
                            tapCount++;
                        }
                        lastTapTime = curTapTime;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The check runs on release, so the diagnosis starts when the fifth quick
                        // tap is lifted. Resetting both values afterwards means a sixth tap begins
                        // a new streak instead of starting the diagnosis again.
                        if (this.tapCount >= 5) {
                            Logger2.debug(tag, new Object[]{"点击5次icon+mOpenApiServerIp:"});
                            // The cast throws ClassCastException if the header was built with a
                            // non-Activity context.
                            NetDiagnose.getInstance().start((Activity)context, DiagnoseConfig.PAY, new DiagnoseCallback() {
                                @Override
                                public void onFinish() {
                                    Logger2.debug(tag, new Object[]{"onNetDiagnoseFinish!"});
                                }
                            });
                            tapCount = 0;
                            lastTapTime = 0L;
                        }
                        break;
                }
                // Returning true consumes every touch event, so the title never passes taps on to
                // a click handler or to its parent.
                return true;
            }
        });
        // menu

        RelativeLayout.LayoutParams menuContainerLayoutParams = new RelativeLayout.LayoutParams(
            DisplayUtils.dipToPx(context, 52), LayoutParams.MATCH_PARENT);
        menuContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        menuContainer = new RelativeLayout(context);
        menuContainer.setLayoutParams(menuContainerLayoutParams);
        // The menu button stays GONE until showMenuButton or setMenuBtn is called.
        menuContainer.setVisibility(GONE);
        menuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The non-forced hide only sets the badge to GONE, so a later updateBadge can show
                // it again. It runs before the caller's listener.
                hideBadge(false);
                if (menuListener != null) {
                    menuListener.onClick(view);
                }
            }
        });
        this.addView(menuContainer);

        RelativeLayout.LayoutParams menuIconLayoutParams = new RelativeLayout.LayoutParams(
            DisplayUtils.dipToPx(context, 22), DisplayUtils.dipToPx(context, 18));
        menuIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        menuIcon = new ImageView(context);
        menuIcon.setLayoutParams(menuIconLayoutParams);
        menuIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        res.setStateDrawable(menuIcon, 1073741888, 1073741889, 1073741889);
        menuContainer.addView(menuIcon);

        // The badge is created only when this feature check passes. Otherwise newBadge stays null,
        // and showBadge and updateBadge change nothing on screen.
        if (FeatureChecker.isSystemMessageEnabled(context)) {

            // badge
            int badgeWidth = DisplayUtils.dipToPx(context, 18);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                badgeWidth, badgeWidth);
            badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            badgeParams.topMargin = DisplayUtils.dipToPx(context, 2);
            badgeParams.rightMargin = DisplayUtils.dipToPx(context, 2);
            newBadge = new TextView(context);
            newBadge.setGravity(Gravity.CENTER);
            newBadge.setTextColor(Color.WHITE);
            newBadge.setLayoutParams(badgeParams);
            newBadge.setVisibility(View.GONE);
            // This text is replaced with an empty string the first time showBadge reveals the
            // badge.
            newBadge.setText("3");
            newBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleDimen(8));
            res.setBackground(newBadge, 1073741909);
            menuContainer.addView(newBadge);

            // update
            this.post(new Runnable() {
                @Override
                public void run() {
                    updateBadge();
                }
            });
        }
    }

    public final void hideBadge() {
        hideBadge(false);
    }

    /**
     * Any empty or null num hides the badge. Any non-empty value shows it with no text, so the
     * actual content of num is never displayed.
     */
    public final void showBadge(String num) {
        if (newBadge != null) {
            if (TextUtils.isEmpty(num)) {
                hideBadge();
            } else {
                // isShown is also false while an ancestor such as menuContainer is GONE. In that
                // case the text and visibility are set again; the result is the same.
                if (!newBadge.isShown()) {
                    newBadge.setText("");
                    newBadge.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void updateBadge() {
        PayLog.debug(tag, "ishasNewService:" + SystemMessageManager.getInstance(context).getCustomerServiceNew());
        // Only empty versus non-empty matters to showBadge: "new" shows the badge, and "" hides
        // it.
        String text = SystemMessageManager.getInstance(this.context).getCustomerServiceNew() ? "new" : "";
        showBadge(text);
    }

    public void showBackButton() {
        backContainer.setVisibility(VISIBLE);
    }

    public void showMenuButton() {
        menuContainer.setVisibility(VISIBLE);
    }

    public void hideMenuButton() {
        menuContainer.setVisibility(GONE);
    }

    /**
     * Missing drawable ids fall back to the first one. One id fills all three slots. Two ids give
     * (a, b, a). Three ids are used as given.
     */
    public void setBackBtn(ClickListener l, int... res_ids) {
        showBackButton();
        this.backListener = l;

        int cnt = res_ids.length;
        if ((backIcon != null) && (res_ids != null) && (cnt > 0)) {
            res.setStateDrawable(this.backIcon, res_ids[0], (cnt >= 2) ? res_ids[1] : res_ids[0], (cnt >= 3) ? res_ids[2] : res_ids[0]);
        }
    }

    public void setBackBtnLabel(String label) {}

    public void setMenuBtn(ClickListener l, int... res_ids) {
        showMenuButton();
        this.menuListener = l;

        int cnt = res_ids.length;
        if ((menuIcon != null) && (res_ids != null) && (cnt > 0)) {
            res.setStateDrawable(this.menuIcon, res_ids[0], (cnt >= 2) ? res_ids[1] : res_ids[0], (cnt >= 3) ? res_ids[2] : res_ids[0]);
        }
    }

    public void setTitleTxt(String txt) {
        this.titleView.setText(txt);
    }

    /**
     * Callback for header button clicks; it receives the tapped container view.
     */
    public static abstract interface ClickListener {
        abstract void onClick(View view);
    }
}
