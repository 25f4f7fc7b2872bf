/*
 * Builds a wallet screen entirely in code and runs its two server lookups, one for the coin
 * balance and one for the coupon count. The public constructor fills a vertical content column
 * with a header (avatar plus coupon and optional balance rows), a row of shortcut buttons and a
 * list of wallet items; in landscape that column is wrapped in a ScrollView. The constructor does
 * not start either lookup: callers invoke queryBalance and queryCouponCount, whose background-task
 * callbacks write into views that the builders saved as fields. The balance query moves the header
 * between a loading state (showLoading) and a result state (showBalance), and reports both start
 * and result to an optional QueryListener.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackIdStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.CouponCountTask;
import com.qihoo.gamecenter.sdk.suspend.image.display.ImageDisplayManager;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

/**
 * Acts as a vertical LinearLayout that holds exactly one child: either contentLayout itself or a
 * ScrollView that wraps it. Most views that later updates need are kept in fields. These are the
 * coupon and balance texts, the refresh button, the loading frame and the list.
 */
public class QihooWalletNewContent extends LinearLayout {
    private Activity activity;
    private TextView balanceView;
    private TextView couponView;
    // -999999999 marks a balance that is unknown (not queried yet or query failed)
    private long balance = -999999999;
    private LinearLayout balanceLayout;
    private ImageButton refreshButton;
    private ImageView loadingIcon;
    private FrameLayout balanceIconFrame;
    private ImageView balanceIcon;
    private WalletListView listView;
    /**
     * Holds the entries produced by buildItems. The same list is handed to listView and exposed
     * through getItems.
     */
    private ArrayList items;
    private PayResources resources;
    private LinearLayout contentLayout;
    private String iconUrl;
    private ScrollView scrollView;
    /**
     * Holds the balance query currently running, so that starting a new query can cancel the
     * previous one first.
     */
    private AsyncTask queryTask;
    /**
     * Optional receiver of balance query events, set through setOnQueryListener; every use checks
     * it for null first.
     */
    private QueryListener queryListener;

    /**
     * Lets a caller follow a balance query. onQueryStart fires just before the task is created,
     * and onQueryResult fires once per callback with the type "360bi", the stored balance and the
     * silent flag; the extras are never passed here.
     */
    public interface QueryListener {
        void onQueryStart();

        void onQueryResult(String type, long balance, boolean silent, String... extras);
    }

    /**
     * Only sets up the base LinearLayout. It is private because all setup depends on the Activity
     * that the public constructor stores.
     */
    private QihooWalletNewContent(Context context) {
        super(context);
    }

    /**
     * Builds the whole view tree in a fixed order. The activity, resources and iconUrl must be
     * assigned before the build steps read them, and contentLayout must exist before buildHeader,
     * buildWalletButtons and buildList append to it, in that top-to-bottom order.
     */
    public QihooWalletNewContent(Activity context, String iconUrl) {
        this(context);
        this.activity = context;
        this.resources = PayResources.getInstance(this.activity);
        this.iconUrl = iconUrl;
        this.contentLayout = new LinearLayout(this.activity);
        // Height 0 with weight 1 makes the column take all vertical space left in this layout
        // instead of wrapping its content.
        this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
        this.contentLayout.setOrientation(1);
        View root = this.contentLayout;
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the shorter screen
        // may not fit the column, so it goes inside a ScrollView that fills the viewport; in
        // portrait the column is added directly.
        if (this.activity.getResources().getConfiguration().orientation == 2) {
            this.scrollView = new ScrollView(this.activity);
            this.scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            this.scrollView.setFillViewport(true);
            this.scrollView.smoothScrollTo(0, 0);
            this.scrollView.addView(this.contentLayout);
            root = this.scrollView;
        }
        // The root is added before buildHeader sets this layout's own params and orientation. Both
        // are ordinary property changes, so the order of these calls does not matter for the
        // result.
        addView(root);
        buildHeader();
        buildWalletButtons();
        buildList();
    }

    /**
     * Makes a filler view with height 0 and weight 1. Placed last in the column, it takes whatever
     * vertical space the list leaves, so the background colour reaches the bottom.
     */
    private View createSpacer(Activity context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        ImageView spacer = new ImageView(this.activity);
        spacer.setLayoutParams(params);
        spacer.setBackgroundColor(-723724);
        return spacer;
    }

    /**
     * Makes a full-width horizontal bar whose height is converted from dp to pixels. For example,
     * heightDp 12 becomes 24 px on a 2x density screen, assuming dpToPx scales by density.
     */
    private View createDivider(Activity context, int heightDp, int color) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(context, heightDp));
        ImageView divider = new ImageView(this.activity);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(color);
        return divider;
    }

    /**
     * Builds the top section: a 12 dp bar, then a 90 dp row with gravity 16 (CENTER_VERTICAL). The
     * row holds a 60 dp avatar stack on the left and a column of text rows on the right.
     */
    private void buildHeader() {
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        setOrientation(1);
        this.contentLayout.addView(createDivider(this.activity, 12, -723724));
        LinearLayout header = new LinearLayout(this.activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.activity, 90.0f));
        header.setGravity(16);
        header.setLayoutParams(params);
        this.contentLayout.setBackgroundColor(-1);
        this.contentLayout.addView(header);
        FrameLayout avatarLayout = new FrameLayout(this.activity);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(-2, -2);
        avatarParams.leftMargin = DisplayUtils.dpToPx(this.activity, 10.0f);
        avatarLayout.setLayoutParams(avatarParams);
        header.addView(avatarLayout);
        ImageView avatarView = new ImageView(this.activity);
        LinearLayout.LayoutParams avatarSize = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this.activity, 60.0f), DisplayUtils.dpToPx(this.activity, 60.0f));
        avatarView.setLayoutParams(avatarSize);
        // A non-empty iconUrl is loaded asynchronously into the avatar. When the URL is null or
        // empty, a skin image from PayResources is used instead.
        if (!TextUtils.isEmpty(this.iconUrl)) {
            ImageDisplayManager.getInstance(this.activity.getApplicationContext()).display(this.iconUrl, avatarView, true);
        } else {
            this.resources.applySkin(avatarView, 1073742034);
        }
        // The second image in the FrameLayout is drawn on top of the avatar at the same 60 dp
        // size. Because children are drawn in the order they are added, avatarView must be added
        // first.
        ImageView bgView = new ImageView(this.activity);
        bgView.setLayoutParams(avatarSize);
        this.resources.applySkin(bgView, 1073742033);
        avatarLayout.addView(avatarView);
        avatarLayout.addView(bgView);
        LinearLayout balanceContainer = new LinearLayout(this.activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        balanceContainer.setOrientation(1);
        balanceContainer.setGravity(16);
        balanceContainer.setLayoutParams(layoutParams);
        header.addView(balanceContainer);
        balanceContainer.addView(createCouponRow());
        // The balance row is built only when the coin is not hidden. When it is hidden,
        // balanceView, refreshButton, balanceLayout, balanceIcon and loadingIcon are never
        // created, so queryBalance and showBalance depend on this row existing.
        if (!SdkConfig.isQihooCoinHidden()) {
            balanceContainer.addView(createBalanceRow());
        }
    }

    /**
     * Creates the row with the coupon label and couponView. couponView starts with no text until
     * queryCouponCount fills it in.
     */
    private View createCouponRow() {
        LinearLayout row = new LinearLayout(this.activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        row.setLayoutParams(params);
        row.setGravity(16);
        TextView label = new TextView(this.activity);
        label.setTextColor(-10066330);
        label.setTextSize(1, DisplayUtils.scaledDp(this.activity, 14.0f));
        label.setPadding(DisplayUtils.dpToPx(this.activity, 10.0f), 0, 0, 0);
        label.setText("游戏代金券：");
        row.addView(label);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-2, -2);
        this.couponView = new TextView(this.activity);
        this.couponView.setLayoutParams(params2);
        // The view id comes from the enum ordinal, so reordering PayViewId changes the id this
        // view receives.
        this.couponView.setId(PayViewId.QIB_LABEL_ID.ordinal());
        this.couponView.setTextSize(1, DisplayUtils.scaledDp(this.activity, 14.0f));
        this.couponView.setTextColor(-10066330);
        row.addView(this.couponView);
        return row;
    }

    /**
     * Builds a 90 dp row of shortcut buttons. Each click records a stat event and a report under
     * the same key, then opens a page. Some buttons are only added later, so the row has three
     * buttons when the coin is shown and two when it is hidden.
     */
    private void buildWalletButtons() {
        LinearLayout buttonsLayout = new LinearLayout(this.activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.activity, 90.0f));
        params.gravity = 16;
        buttonsLayout.setLayoutParams(params);
        WalletLinear qibButton = new WalletLinear(this.activity);
        qibButton.getTitleView().setText("360币");
        qibButton.setStyle(1);
        this.resources.applyDrawable(qibButton.getIconView(), 1073742024, 1073742025, 1073742024);
        qibButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_wallet_qihoobi_click", null);
                ActionReporter.report(QihooWalletNewContent.this.activity, "360sdk_wallet_qihoobi_click");
                // The orientation is read at click time, not at build time, so the page opened
                // matches the current rotation.
                boolean landscape = QihooWalletNewContent.this.activity.getResources().getConfiguration().orientation == 2;
                QihooWalletNewContent.this.openRechargePage(landscape);
            }
        });
        WalletLinear couponButton = new WalletLinear(this.activity);
        couponButton.getTitleView().setText("代金券");
        couponButton.setStyle(1);
        this.resources.applyDrawable(couponButton.getIconView(), 1073742028, 1073742029, 1073742028);
        couponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_wallet_coupon_click", null);
                ActionReporter.report(QihooWalletNewContent.this.activity, "360sdk_wallet_coupon_click");
                boolean landscape = QihooWalletNewContent.this.activity.getResources().getConfiguration().orientation == 2;
                QihooWalletNewContent.this.openCouponPage(landscape);
            }
        });
        WalletLinear couponMarketButton = new WalletLinear(this.activity);
        couponMarketButton.getTitleView().setText("代金券商城");
        couponMarketButton.setStyle(1);
        this.resources.applyDrawable(couponMarketButton.getIconView(), 1073742030, 1073742031, 1073742030);
        couponMarketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_wallet_coupon_market_click", null);
                ActionReporter.report(QihooWalletNewContent.this.activity, "360sdk_wallet_coupon_market_click");
                // With no network the click shows a combined "not connected, check and retry"
                // toast and opens nothing.
                if (!NetworkUtils.isNetworkAvailable(QihooWalletNewContent.this.activity)) {
                    ToastUtils.show(QihooWalletNewContent.this.activity, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
                    return;
                }
                // The host gets a ".test" segment only when TraceLogger.DEBUG is true. The query
                // string always carries source and appkey.
                String url = "https://relation" + (TraceLogger.DEBUG ? ".test" : "") + ".wallet.example/9/goods/coupons?source=ssdk" + ("&appkey=" + DisplayUtils.getAppKey(QihooWalletNewContent.this.activity));
                // logged before the access token is appended
                PayLog.log("QihooWalletNewContent", "coupon market url = " + url);
                // The access token is appended only after the log line, and the finished URL is
                // passed through SdkConfig.resolveUrl before BbsLauncher opens it under the
                // "couponmarket" tag.
                url = url + ("&access=" + SdkConfig.getAccessToken());
                boolean isFullScreen = QihooWalletNewContent.this.activity.getResources().getConfiguration().orientation == 2;
                Intent intent = new Intent();
                intent.putExtra("screen_orientation", isFullScreen);
                BbsLauncher.open(QihooWalletNewContent.this.activity, intent, SdkConfig.resolveUrl(url), "couponmarket");
            }
        });
        // The coin button and its divider are added together, so when the coin is hidden no
        // divider is left dangling before the coupon button.
        if (!SdkConfig.isQihooCoinHidden()) {
            buttonsLayout.addView(qibButton);
            buttonsLayout.addView(createVerticalDivider());
        }
        buttonsLayout.addView(couponButton);
        buttonsLayout.addView(createVerticalDivider());
        buttonsLayout.addView(couponMarketButton);
        this.contentLayout.addView(buttonsLayout);
    }

    /**
     * Adds a 1 dp line, a 12 dp gap and another 1 dp line, then the item list, then the weighted
     * spacer. The spacer must come last to absorb the leftover height.
     */
    private void buildList() {
        this.contentLayout.addView(createDivider(this.activity, 1, -2236963));
        this.contentLayout.addView(createDivider(this.activity, 12, -723724));
        this.contentLayout.addView(createDivider(this.activity, 1, -2236963));
        this.items = buildItems();
        this.listView = new WalletListView(this.activity, this.items);
        // A fully transparent ColorDrawable removes the list's default highlight on selection.
        this.listView.setSelector(new ColorDrawable(0));
        this.contentLayout.addView(this.listView);
        this.contentLayout.addView(createSpacer(this.activity));
    }

    /**
     * Makes a 1 px wide, 30 dp tall separator. Its 10 dp top margin centres it inside the 90 dp
     * button row only if the buttons' own heights line it up; it is not set by gravity.
     */
    private View createVerticalDivider() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, DisplayUtils.dpToPx(this.activity, 30.0f));
        ImageView spacer = new ImageView(this.activity);
        params.topMargin = DisplayUtils.dpToPx(this.activity, 10.0f);
        spacer.setLayoutParams(params);
        spacer.setBackgroundColor(-2236963);
        return spacer;
    }

    /**
     * Builds the balance row: a label, balanceView (initially GONE with the text "无"), a
     * FrameLayout that stacks balanceIcon and loadingIcon, and a refresh button. Visibility 8 is
     * GONE and 0 is VISIBLE, and these views start hidden until showLoading reveals them.
     */
    private View createBalanceRow() {
        LinearLayout balanceLayout = new LinearLayout(this.activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        balanceLayout.setLayoutParams(params);
        balanceLayout.setGravity(17);
        TextView balanceLabel = new TextView(this.activity);
        balanceLabel.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        balanceLabel.setTextColor(-10066330);
        balanceLabel.setTextSize(1, DisplayUtils.scaledDp(this.activity, 14.0f));
        balanceLabel.setGravity(17);
        balanceLabel.setPadding(DisplayUtils.dpToPx(this.activity, 10.0f), 0, 0, 0);
        balanceLabel.setText("360币余额：");
        balanceLayout.addView(balanceLabel);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-2, -2);
        this.balanceView = new TextView(this.activity);
        this.balanceView.setLayoutParams(params2);
        this.balanceView.setVisibility(8);
        this.balanceView.setId(PayViewId.QIB_BALANCE_ID.ordinal());
        this.balanceView.setText("无");
        this.balanceView.setTextSize(1, DisplayUtils.scaledDp(this.activity, 14.0f));
        this.balanceView.setTextColor(-10066330);
        balanceLayout.addView(this.balanceView);
        this.balanceLayout = new LinearLayout(this.activity);
        this.balanceLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.balanceIconFrame = new FrameLayout(this.activity);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(-2, -2);
        this.balanceIconFrame.setLayoutParams(frameParams);
        this.balanceLayout.addView(this.balanceIconFrame);
        this.balanceIcon = new ImageView(this.activity);
        FrameLayout.LayoutParams params22 = new FrameLayout.LayoutParams(-2, -2);
        this.balanceIcon.setLayoutParams(params22);
        this.balanceIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        this.resources.applySkin(this.balanceIcon, 1073742020);
        this.balanceIconFrame.addView(this.balanceIcon);
        this.balanceIcon.setVisibility(8);
        this.loadingIcon = new ImageView(this.activity);
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(-2, -2);
        this.loadingIcon.setLayoutParams(loadingParams);
        this.balanceLayout.setVisibility(8);
        this.balanceLayout.setGravity(17);
        this.balanceIconFrame.addView(this.loadingIcon);
        balanceLayout.addView(this.balanceLayout);
        LinearLayout.LayoutParams params23 = new LinearLayout.LayoutParams(-2, -2);
        params23.leftMargin = DisplayUtils.dpToPx(this.activity, 3.0f);
        this.refreshButton = new ImageButton(this.activity);
        this.refreshButton.setLayoutParams(params23);
        this.refreshButton.setVisibility(8);
        this.resources.applyDrawable(this.refreshButton, 1073741884, 1073741885, 1073741884);
        // Refreshing goes through the deprecated wrapper with silent false, so a successful manual
        // refresh also shows a success toast.
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QihooWalletNewContent.this.refreshBalance(false);
            }
        });
        balanceLayout.addView(this.refreshButton);
        return balanceLayout;
    }

    /**
     * Switches the row to its loading state. It shows the loading frame with a looping rotation
     * (one full turn about the icon centre per 1000 ms, at constant speed) and hides the balance
     * text.
     */
    private void showLoading() {
        this.resources.applySkin(this.loadingIcon, 1073742019);
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the 0.5 pivots put the rotation centre in
        // the middle of the icon.
        RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        animation.setRepeatCount(-1);
        animation.setDuration(1000L);
        animation.setInterpolator(new LinearInterpolator());
        this.refreshButton.setVisibility(0);
        this.loadingIcon.setAnimation(animation);
        this.balanceView.setVisibility(8);
        this.balanceLayout.setVisibility(0);
        this.balanceIcon.setVisibility(0);
    }

    public ArrayList getItems() {
        return this.items;
    }

    /**
     * Starts a balance lookup. It cancels any running task, resets balance to the unknown marker,
     * shows the loading state, notifies the listener, and then runs BalanceQueryTask with the qid
     * and access token. The task's callback decides the displayed text, restores the result state
     * and reports back.
     */
    public void queryBalance(final boolean silent) {
        if (this.queryTask != null) {
            this.queryTask.cancel(true);
        }
        PayLog.log("QihooWalletNewContent", "qid = " + SdkConfig.getQid());
        this.balance = -999999999L;
        showLoading();
        if (this.queryListener != null) {
            this.queryListener.onQueryStart();
        }
        this.queryTask = new BalanceQueryTask(this.activity, new CallbackRegistry.HttpCallback<BalanceQueryTask.BalanceResult>() {
            public void onResult(int localErrCode, String localErrMsg, BalanceQueryTask.BalanceResult httpResp) {
                // Each result starts from the unknown marker, so every failure branch leaves the
                // balance unknown and the text shows "查询失败".
                QihooWalletNewContent.this.balance = -999999999L;
                if (localErrCode != 0) {
                    // A non-zero local error code means the request itself failed. This path shows
                    // a "not connected" toast at gravity 80 (BOTTOM) without looking at httpResp.
                    ToastUtils.showAt(QihooWalletNewContent.this.activity, StringResources.getString(StringResources.StringKey.network_not_connected), 0, 80);
                } else if (httpResp == null) {
                    PayLog.log("QihooWalletNewContent", "360币余额查询失败, HttpResp is null");
                    ToastUtils.show(QihooWalletNewContent.this.activity, StringResources.getString(StringResources.StringKey.qib_query_fail));
                } else if (httpResp.isSuccess()) {
                    // On success the reported balance is multiplied by 100 unless it equals the
                    // unknown marker. Display then divides by 100, so a reported 5 is stored as
                    // 500 and shown as "5个". The listener receives the stored, multiplied value.
                    QihooWalletNewContent.this.balance = httpResp.getBalance();
                    if (QihooWalletNewContent.this.hasBalance()) {
                        QihooWalletNewContent qihooWalletNewContent = QihooWalletNewContent.this;
                        qihooWalletNewContent.balance = qihooWalletNewContent.balance * 100;
                    }
                    // A silent query shows no success toast, but failure toasts still appear
                    // whether or not it is silent.
                    if (!silent) {
                        ToastUtils.show(QihooWalletNewContent.this.activity, StringResources.getString(StringResources.StringKey.qib_query_success));
                    }
                } else {
                    PayLog.log("QihooWalletNewContent", "360币余额查询失败, ErrCode: ", Integer.valueOf(httpResp.getErrorCode()));
                    ToastUtils.show(QihooWalletNewContent.this.activity, StringResources.getString(StringResources.StringKey.qib_query_fail));
                }
                QihooWalletNewContent.this.balanceView.setText(QihooWalletNewContent.this.balance == -999999999 ? "查询失败" : (QihooWalletNewContent.this.balance / 100) + "个");
                // This chain sets the final text: unknown gives "查询失败", 0 gives "无", and anything
                // else gives balance/100 with "个". Integer division means a stored 250 would show
                // "2个", but success only stores multiples of 100.
                if (QihooWalletNewContent.this.balance == -999999999) {
                    QihooWalletNewContent.this.balanceView.setText("查询失败");
                } else if (QihooWalletNewContent.this.balance == 0) {
                    QihooWalletNewContent.this.balanceView.setText("无");
                } else {
                    QihooWalletNewContent.this.balanceView.setText((QihooWalletNewContent.this.balance / 100) + "个");
                }
                // The result state hides the loading frame and stops the rotation. It runs for
                // every outcome, so the spinner never stays on after a callback.
                QihooWalletNewContent.this.showBalance();
                QihooWalletNewContent.this.refreshButton.setVisibility(0);
                if (QihooWalletNewContent.this.queryListener != null) {
                    QihooWalletNewContent.this.queryListener.onQueryResult("360bi", QihooWalletNewContent.this.balance, silent);
                }
            }
        });
        this.queryTask.execute(new String[]{SdkConfig.getQid(), SdkConfig.getAccessToken()});
    }

    public WalletListView getListView() {
        return this.listView;
    }

    /**
     * Kept only as a wrapper that forwards to queryBalance with the same silent flag.
     */
    @Deprecated
    public void refreshBalance(final boolean silent) {
        queryBalance(silent);
    }

    /**
     * Builds the wallet list entries in display order. "record" and "bank" are always present;
     * "phone" and then "paypwd" are added only when the coin is not hidden, and "paypwd" also
     * needs BiPayHelper.isPwdSupported(). With the coin hidden, the list is just record and bank.
     */
    public ArrayList buildItems() {
        ArrayList items = new ArrayList();
        items.add(new WalletItemView.Item("record", "交易记录"));
        if (!SdkConfig.isQihooCoinHidden()) {
            items.add(new WalletItemView.Item("phone", StringResources.getString(StringResources.StringKey.manage_bind_phone_num)));
            if (BiPayHelper.isPwdSupported()) {
                items.add(new WalletItemView.Item("paypwd", "手机支付密码管理"));
            }
        }
        items.add(new WalletItemView.Item("bank", StringResources.getString(StringResources.StringKey.manage_bind_bank_card)));
        return items;
    }

    /**
     * Opens the container activity with function code 1029 after a network check. Unlike
     * openCouponPage, it registers a no-op callback in CallbackIdStore and passes its id with
     * must_execute_callback set to true.
     */
    protected void openRechargePage(boolean isFullScreen) {
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            ToastUtils.show(this.activity, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", isFullScreen);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("function_code", 1029);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        long callbackId = CallbackIdStore.register(new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
            }
        });
        intent.putExtra("callback_id", callbackId);
        intent.putExtra("must_execute_callback", true);
        intent.setClassName(this.activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        this.activity.startActivity(intent);
    }

    /**
     * Restores the result state: it hides the loading frame and icon, stops the rotation, shows
     * the balance text and re-enables the refresh button.
     */
    public void showBalance() {
        this.balanceLayout.setVisibility(8);
        this.balanceView.setVisibility(0);
        this.refreshButton.setEnabled(true);
        this.loadingIcon.clearAnimation();
        this.balanceIcon.setVisibility(8);
    }

    /**
     * Opens the same container activity as openRechargePage but with function code 1031, and it
     * registers no callback id.
     */
    protected void openCouponPage(boolean isFullScreen) {
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            ToastUtils.show(this.activity, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", isFullScreen);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("function_code", 1031);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        intent.setClassName(this.activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        this.activity.startActivity(intent);
    }

    /**
     * Starts a coupon count lookup, with no cancelling of earlier ones and no listener
     * notification. A null response shows "无", a non-zero error code leaves couponView unchanged,
     * a count other than zero shows "N张", and zero shows "无".
     */
    public void queryCouponCount() {
        new CouponCountTask(this.activity, new CallbackRegistry.HttpCallback<CouponCountTask.Response>() {
            public void onResult(int localErrorCode, String localErrorMsg, CouponCountTask.Response httpResp) {
                PayLog.log("QihooWalletNewContent", "httpResp = " + httpResp);
                PayLog.log("QihooWalletNewContent", "localErrCode = " + localErrorCode + " localErrMsg +" + localErrorMsg);
                if (httpResp == null) {
                    QihooWalletNewContent.this.couponView.setText("无");
                } else if (httpResp.getErrorCode() != 0) {
                    return;
                } else if (Integer.valueOf(httpResp.getCouponCount()).intValue() != 0) {
                    QihooWalletNewContent.this.couponView.setVisibility(0);
                    QihooWalletNewContent.this.couponView.setText(httpResp.getCouponCount() + "张");
                } else {
                    QihooWalletNewContent.this.couponView.setText("无");
                }
            }
        }).execute(new String[]{SdkConfig.getQid(), SdkConfig.getAccessToken()});
    }

    /**
     * True once a successful query has stored a value other than the unknown marker. The marker is
     * restored at the start of each query and at the start of each callback.
     */
    public boolean hasBalance() {
        return this.balance != -999999999;
    }

    /**
     * Replaces any earlier listener, and null turns notifications off. It takes effect for the
     * callback of a query already in flight, because the callback reads the field at the time it
     * runs.
     */
    public void setOnQueryListener(QueryListener listener) {
        this.queryListener = listener;
    }
}
