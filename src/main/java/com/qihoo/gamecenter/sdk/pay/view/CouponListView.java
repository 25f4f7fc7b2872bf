/*
 * Shows a pop-up list of coupons loaded a page at a time, and lets the user pick one whose limit
 * the pay amount from the starting intent covers. The constructor reads the intent and may
 * preselect a coupon. setDisplayType must be called next: it sets the sizes, builds the view tree
 * and starts the first load, and later methods use the views it creates. loadCoupons runs a
 * CouponListTask whose callback appends rows to the coupons list behind the list's adapter, and
 * scrolling to the end asks for more. Every way out presses back, after which the caller reads
 * getSelectedCoupon.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.adapter.CouponAdapter;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.CouponListTask;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CouponListView extends FrameLayout implements AbsListView.OnScrollListener {
    private int smallSpacing = 0;
    private int marginRight = 0;
    private int titleHeight = 0;
    private Activity activity;
    private Intent intent;
    private int contentHeight;
    private int contentWidth;
    private int displayType;
    private TextView emptyView;
    private TextView loadingView;
    private TextView titleView;
    private ImageView closeButton;
    private int marginLeft = 0;
    /**
     * Set once a page comes back with fewer than 20 items or none. While it is true, scrolling to
     * the end starts no further load.
     */
    private boolean noMoreData = false;
    private boolean selectable = true;
    /**
     * Keeps loadCoupons from starting a second request while one is pending. setLoadingState sets
     * it and hideLoading clears it.
     */
    private boolean loading = false;
    private CouponListTask couponTask;
    private CouponAdapter adapter;
    /**
     * Holds every page loaded so far. The adapter is given this same list, so rows added to it
     * appear after notifyDataSetChanged.
     */
    private ArrayList coupons;
    private Button noCouponButton;
    private CouponRecordListView recordListView;
    /**
     * Kept as the raw intent string. Each comparison parses it as a long and treats an empty or
     * missing value as 0.
     */
    private String payAmount;
    private int payTypeFlag;
    private CouponItemClickListener itemClickListener = new CouponItemClickListener();
    /**
     * The result the caller reads once the view closes; null means no coupon.
     */
    private CouponItem selectedCoupon;
    protected PayResources resources;
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == CouponListView.this.closeButton) {
                CouponListView.this.activity.onBackPressed();
            }
        }
    };

    private CouponListView(Context context) {
        super(context);
    }

    /**
     * The context must be an Activity, because the cast below fails for any other kind of context.
     */
    public CouponListView(Context context, Intent intent) {
        this(context);
        this.activity = (Activity) context;
        this.intent = intent;
        this.payTypeFlag = this.intent.getIntExtra("pay_type_flag", 0);
        this.resources = PayResources.getInstance(context);
        this.coupons = new ArrayList();
        String couponId = this.intent.getStringExtra("coupon_id");
        String couponAmount = this.intent.getStringExtra("coupon_amount");
        String couponLimit = this.intent.getStringExtra("coupon_limit");
        PayLog.log("CouponListView", "couponId:" + couponId);
        PayLog.log("CouponListView", "couponAmount:" + couponAmount);
        PayLog.log("CouponListView", "couponLimit:" + couponLimit);
        this.payAmount = this.intent.getStringExtra("pay_amount");
        PayLog.log("CouponListView", "payamount:" + this.payAmount);
        // Long.parseLong throws NumberFormatException for a limit or pay amount that is not
        // numeric, so bad extras make construction fail.
        Long couponLimitLong = TextUtils.isEmpty(couponLimit) ? 0L : Long.parseLong(couponLimit);
        Long payAmountLong = TextUtils.isEmpty(this.payAmount) ? 0L : Long.parseLong(this.payAmount);
        // No coupon is preselected when the pay type flag is 1035 or 1036, or when the id or
        // amount extra is empty.
        if (this.payTypeFlag != 1035 && this.payTypeFlag != 1036 && !TextUtils.isEmpty(couponId) && !TextUtils.isEmpty(couponAmount)) {
            CouponItem couponItem = new CouponItem();
            couponItem.setCouponId(couponId);
            couponItem.setCouponAmount(couponAmount);
            couponItem.setCouponLimit(couponLimit);
            // A preselected coupon whose limit is above the pay amount is dropped. Pay 500 with
            // limit 1000 gives -500, so selectedCoupon becomes null; pay 1000 with limit 1000
            // gives 0, and the coupon is kept.
            if (payAmountLong.longValue() - couponLimitLong.longValue() < 0) {
                couponItem = null;
            }
            this.selectedCoupon = couponItem;
        }
    }

    /**
     * Must run before the view tree is built: createContentView reads the margins and
     * createTitleView reads titleHeight.
     */
    private void applySizes(Context context) {
        float titlePx;
        // Display type 65281 gets 15dp margins, 13dp spacing and a 50dp title. Every other value
        // gets 20dp, 11dp and 45dp.
        if (this.displayType == 65281) {
            this.marginLeft = DisplayUtils.dp(context, 15.0f);
            this.marginRight = this.marginLeft;
            this.smallSpacing = DisplayUtils.dp(context, 13.0f);
            titlePx = 50.0f;
        } else {
            this.marginLeft = DisplayUtils.dp(context, 20.0f);
            this.marginRight = this.marginLeft;
            this.smallSpacing = DisplayUtils.dp(context, 11.0f);
            titlePx = 45.0f;
        }
        this.titleHeight = DisplayUtils.dp(context, titlePx);
    }

    /**
     * Ticks the row in a newly fetched page that matches the remembered selection, so the tick
     * survives reloads. Matching goes through indexOf and therefore through CouponItem.equals, and
     * the coupon's limit is tested against the pay amount again.
     */
    private void markSelected(ArrayList arrayList, CouponItem couponItem) {
        if (couponItem != null) {
            int selectedIndex = arrayList.indexOf(couponItem);
            Long couponLimit = TextUtils.isEmpty(couponItem.getCouponLimit()) ? 0L : Long.parseLong(couponItem.getCouponLimit());
            Long payAmountValue = TextUtils.isEmpty(this.payAmount) ? 0L : Long.parseLong(this.payAmount);
            if (selectedIndex != -1 && payAmountValue.longValue() >= couponLimit.longValue()) {
                ((CouponItem) arrayList.get(selectedIndex)).setChecked(true);
            }
        }
    }

    /**
     * On the first load, only the central loading text stays visible; the list, empty text and
     * no-coupon button are hidden. On a later page only the list's own loading footer is shown, so
     * rows already loaded stay on screen.
     */
    private void setLoadingState(boolean initial) {
        this.loading = true;
        if (initial) {
            this.loadingView.setVisibility(0);
            this.recordListView.getLoadingText().setVisibility(8);
            this.recordListView.setVisibility(8);
            this.emptyView.setVisibility(8);
            this.noCouponButton.setVisibility(8);
            return;
        }
        this.recordListView.getLoadingText().setVisibility(0);
    }

    /**
     * Content width is the screen width minus both side margins, and the height follows a fixed
     * ratio. With a 1080px screen and 45px margins the width is 990, which gives 990*990/640 =
     * 1531 for type 65281 or 990*640/990 = 640 otherwise, using integer division.
     */
    private View createContentView(Context context) {
        int closeSizePx = DisplayUtils.dp(context, 41.0f);
        Display disp = this.activity.getWindowManager().getDefaultDisplay();
        int screenWidth = disp.getWidth();
        int screenHeight = disp.getHeight();
        PayLog.log("CouponListView", "new width = ", Integer.valueOf(screenWidth), " height = ", Integer.valueOf(screenHeight));
        DisplayUtils.dp(context, 10.0f);
        this.contentWidth = screenWidth - this.marginLeft;
        this.contentWidth -= this.marginRight;
        FrameLayout rootLayout = null;
        if (this.displayType == 65281) {
            this.contentHeight = (this.contentWidth * 990) / 640;
            rootLayout = new FrameLayout(context);
            FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(-1, -2);
            rootLayoutParams.gravity = 17;
            rootLayout.setLayoutParams(rootLayoutParams);
        } else {
            this.contentHeight = (this.contentWidth * 640) / 990;
            // Outside type 65281 the close size is 24dp, and the root is made that much wider than
            // the content.
            closeSizePx = DisplayUtils.dp(context, 24.0f);
            rootLayout = new FrameLayout(context);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(this.contentWidth + closeSizePx, -2));
            ((FrameLayout.LayoutParams) rootLayout.getLayoutParams()).gravity = 17;
        }
        LinearLayout containerLayout = new LinearLayout(context);
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(this.contentWidth, -2);
        containerLayoutParams.gravity = 17;
        containerLayout.setOrientation(1);
        containerLayout.setGravity(17);
        containerLayout.setLayoutParams(containerLayoutParams);
        View topPaddingView = new View(context);
        // Spacers of half the close size sit above and below the body. The close icon is added to
        // the root last, so FrameLayout draws it on top of the content.
        topPaddingView.setLayoutParams(new LinearLayout.LayoutParams(-1, closeSizePx / 2));
        containerLayout.addView(topPaddingView);
        containerLayout.addView(createBodyLayout(context));
        View bottomPaddingView = new View(context);
        bottomPaddingView.setLayoutParams(new LinearLayout.LayoutParams(-1, closeSizePx / 2));
        containerLayout.addView(bottomPaddingView);
        rootLayout.addView(containerLayout);
        rootLayout.addView(createCloseButton(this.activity));
        return rootLayout;
    }

    /**
     * Called from setDisplayType. It puts the whole content tree on this frame over a tinted
     * background.
     */
    private void showView() {
        setBackgroundColor(1073741824);
        addView(createContentView(this.activity));
    }

    /**
     * A count of 0 restarts from an empty list; any other count asks for another page and appends
     * it. The method returns at once while a request is pending.
     */
    private void loadCoupons(int existingCount) {
        if (this.loading) {
            return;
        }
        if (existingCount == 0) {
            setLoadingState(true);
            this.coupons.clear();
            // The cleared list is handed to the adapter so that old rows go away before the
            // response arrives.
            this.adapter.setItems(this.coupons);
            this.noMoreData = false;
        } else {
            setLoadingState(false);
        }
        // With no network, the loading state is undone, the empty text shows only if nothing was
        // loaded before, and a toast is shown; no task is created.
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            hideLoading();
            if (this.coupons.isEmpty()) {
                this.emptyView.setVisibility(0);
                this.emptyView.setText("暂无可用代金券");
                this.recordListView.setVisibility(8);
                this.noCouponButton.setVisibility(8);
            }
            ToastUtils.show(this.activity, StringResources.getString(StringResources.StringKey.network_not_connected), 0, 80);
            return;
        }
        this.couponTask = new CouponListTask(this.activity, new CallbackRegistry.HttpCallback() {
            public void onResult(int status, String responseJson, CouponListTask.Result result) {
                CouponListView.this.hideLoading();
                // A null result keeps the rows already shown. The empty text appears only when
                // nothing has been loaded at all.
                if (result == null) {
                    if (CouponListView.this.coupons.isEmpty()) {
                        CouponListView.this.emptyView.setVisibility(0);
                        CouponListView.this.emptyView.setText("暂无可用代金券");
                        CouponListView.this.recordListView.setVisibility(8);
                        CouponListView.this.noCouponButton.setVisibility(8);
                        return;
                    }
                    return;
                }
                if (result != null) {
                    ArrayList couponItems = result.getCoupons();
                    if (couponItems != null && couponItems.size() > 0) {
                        CouponListView.this.emptyView.setVisibility(8);
                        CouponListView.this.recordListView.setVisibility(0);
                        CouponListView.this.noCouponButton.setVisibility(0);
                        // The remembered selection is ticked in the new page before the page is
                        // appended.
                        CouponListView.this.markSelected(couponItems, CouponListView.this.selectedCoupon);
                        CouponListView.this.coupons.addAll(couponItems);
                        CouponListView.this.adapter.setItems(CouponListView.this.coupons);
                        CouponListView.this.adapter.notifyDataSetChanged();
                        // A page with fewer than 20 items counts as the last one. For example, 13
                        // items set noMoreData and hide the loading footer, while exactly 20 keep
                        // paging open.
                        if (couponItems.size() < 20) {
                            CouponListView.this.noMoreData = true;
                            CouponListView.this.recordListView.getLoadingText().setVisibility(8);
                        } else {
                            CouponListView.this.noMoreData = false;
                            CouponListView.this.recordListView.getLoadingText().setVisibility(0);
                        }
                    } else {
                        CouponListView.this.noMoreData = true;
                        CouponListView.this.recordListView.getLoadingText().setVisibility(8);
                        if (CouponListView.this.coupons.isEmpty()) {
                            CouponListView.this.emptyView.setVisibility(0);
                            CouponListView.this.emptyView.setText("暂无可用代金券");
                            CouponListView.this.recordListView.setVisibility(8);
                            CouponListView.this.noCouponButton.setVisibility(8);
                        }
                    }
                }
            }

            // The untyped callback entry point. It casts the object and forwards it to the typed
            // overload, so an object of any other type throws ClassCastException.
            @Override
            public void onResult(int status, String responseJson, Object obj) {
                onResult(status, responseJson, (CouponListTask.Result) obj);
            }
        });
        // Round up to whole pages of 20 so the request covers everything already loaded
        int pageNumber = existingCount % 20 == 0 ? existingCount / 20 : (existingCount / 20) + 1;
        // For example, an existing count of 25 gives pageNumber 2 and sends "40"; a count of 40
        // also gives 2 and sends "40"; the first load sends "0".
        this.couponTask.execute(SdkConfig.getAppKey(), SdkConfig.getAccessToken(), "1", "1", String.valueOf(pageNumber * 20));
    }

    /**
     * Starts hidden. loadCoupons and its callback show it with the no-coupon text when the list
     * ends up empty.
     */
    private View createEmptyView() {
        LinearLayout.LayoutParams emptyTextViewLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        emptyTextViewLayoutParams.gravity = 17;
        this.emptyView = new TextView(this.activity);
        this.emptyView.setLayoutParams(emptyTextViewLayoutParams);
        this.emptyView.setCompoundDrawablePadding(DisplayUtils.dp(this.activity, 15.0f));
        this.resources.setCompoundDrawables(this.emptyView, 0, 1073742015, 0, 0);
        this.emptyView.setTextSize(1, 24.0f);
        this.emptyView.setTextColor(-3429035);
        this.emptyView.setGravity(17);
        this.emptyView.setVisibility(8);
        return this.emptyView;
    }

    /**
     * Stacks the title above the list section. It must run after applySizes, because the title
     * uses titleHeight.
     */
    private View createBodyLayout(Context paramContext) {
        LinearLayout containerLayout = new LinearLayout(paramContext);
        containerLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        containerLayout.setOrientation(1);
        containerLayout.setGravity(17);
        this.resources.setBackground(containerLayout, -1073741622);
        containerLayout.addView(createTitleView(paramContext));
        containerLayout.addView(createListLayout(paramContext));
        return containerLayout;
    }

    /**
     * The central loading label, used only while the first page loads; hideLoading hides it.
     */
    private View createLoadingView() {
        LinearLayout.LayoutParams loadingViewLayoutParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dp(this.activity, 35));
        loadingViewLayoutParams.gravity = 17;
        this.loadingView = new TextView(this.activity);
        this.loadingView.setLayoutParams(loadingViewLayoutParams);
        this.loadingView.setGravity(17);
        this.loadingView.setText(StringResources.getString(StringResources.StringKey.loading_tip));
        float loadingViewTextSize = 14;
        this.loadingView.setTextSize(0, DisplayUtils.sp(this.activity, loadingViewTextSize));
        this.loadingView.setTextColor(-11842745);
        return this.loadingView;
    }

    /**
     * Always 41dp whatever the display type, and placed at the right of the root frame. A tap goes
     * to closeClickListener, which presses back.
     */
    private View createCloseButton(Context paramContext) {
        this.closeButton = new ImageView(paramContext);
        int closeSizePx = DisplayUtils.dp(paramContext, 41);
        FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(closeSizePx, closeSizePx);
        closeButtonLayoutParams.gravity = 5;
        this.closeButton.setLayoutParams(closeButtonLayoutParams);
        this.resources.setStateBackground(this.closeButton, 1073741899, 1073741900, 1073741900);
        this.closeButton.setOnClickListener(closeClickListener);
        return this.closeButton;
    }

    /**
     * The title height comes from applySizes. The text size is converted from sp to pixels, which
     * is why unit 0 (pixels) is passed.
     */
    private View createTitleView(Context paramContext) {
        this.titleView = new TextView(paramContext);
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(-1, this.titleHeight);
        this.titleView.setLayoutParams(titleLayoutParams);
        this.titleView.setText("代金券选择");
        this.titleView.setGravity(17);
        this.titleView.setTextColor(-16777216);
        float titleTextSize = 16;
        this.titleView.setTextSize(0, DisplayUtils.sp(this.activity, titleTextSize));
        this.resources.setBackground(this.titleView, -1073741591);
        return this.titleView;
    }

    /**
     * Clears the loading flag and shows the list and the no-coupon button. Callers hide them again
     * when the result turns out empty.
     */
    private void hideLoading() {
        this.loading = false;
        this.loadingView.setVisibility(8);
        this.recordListView.setVisibility(0);
        this.noCouponButton.setVisibility(0);
    }

    /**
     * Children are added in this order: no-coupon button, list, loading text, empty text. This
     * also creates the list and takes its adapter, both of which loadCoupons needs, so it must run
     * before the first load.
     */
    private View createListLayout(Context paramContext) {
        LinearLayout containerLayout = new LinearLayout(paramContext);
        containerLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        containerLayout.setOrientation(1);
        containerLayout.setMinimumHeight(DisplayUtils.dp(paramContext, 200));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DisplayUtils.dp(paramContext, 40));
        params.leftMargin = DisplayUtils.dp(paramContext, 10);
        params.rightMargin = DisplayUtils.dp(paramContext, 10);
        params.topMargin = DisplayUtils.dp(paramContext, 10);
        this.noCouponButton = new Button(paramContext);
        this.noCouponButton.setLayoutParams(params);
        this.noCouponButton.setGravity(17);
        this.noCouponButton.setText("不使用代金券");
        this.noCouponButton.setTextColor(-10066330);
        this.noCouponButton.setTextSize(0, DisplayUtils.sp(paramContext, 14));
        this.resources.setButtonBackground(this.noCouponButton, -1073741712, -1073741711, -1073741712);
        this.noCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticks the current selection and clears selectedCoupon before closing, so the
                // caller sees no coupon. With nothing selected, the tap only presses back.
                if (CouponListView.this.coupons != null && CouponListView.this.coupons.size() > 0 && CouponListView.this.selectedCoupon != null) {
                    int index = CouponListView.this.coupons.indexOf(CouponListView.this.selectedCoupon);
                    if (index >= 0 && index < CouponListView.this.coupons.size()) {
                        ((CouponItem) CouponListView.this.coupons.get(index)).setChecked(false);
                    }
                    CouponListView.this.adapter.notifyDataSetChanged();
                    CouponListView.this.selectedCoupon = null;
                }
                CouponListView.this.activity.onBackPressed();
            }
        });
        containerLayout.addView(this.noCouponButton);
        this.recordListView = new CouponRecordListView(paramContext, true);
        this.adapter = this.recordListView.getCouponAdapter();
        this.recordListView.setVisibility(0);
        this.recordListView.setBackgroundColor(0);
        containerLayout.addView(this.recordListView);
        // This replaces the list's own single-select click listener, because a ListView keeps only
        // one item click listener.
        this.recordListView.setOnItemClickListener(this.itemClickListener);
        this.recordListView.setOnScrollListener(this);
        // Hides the second footer, the row with the unavailable, load-more and finished texts.
        this.recordListView.getFooterLayout().setVisibility(8);
        // On the first build the coupons list is still empty, so this sets noMoreData and hides
        // the loading footer until a response says otherwise.
        if (this.coupons.size() < 20) {
            this.noMoreData = true;
            this.recordListView.getLoadingText().setVisibility(8);
        } else {
            this.noMoreData = false;
            this.recordListView.getLoadingText().setVisibility(0);
        }
        containerLayout.addView(createLoadingView());
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -2);
        containerParams.topMargin = DisplayUtils.dp(paramContext, 40);
        containerLayout.addView(createEmptyView(), containerParams);
        return containerLayout;
    }

    public CouponItem getSelectedCoupon() {
        return selectedCoupon;
    }

    /**
     * Entry point after construction. It sets the sizes, builds the views and starts the first
     * load, in that order: the builders need the sizes and loadCoupons needs the views.
     */
    public void setDisplayType(int paramInt) {
        this.displayType = paramInt;
        applySizes(this.activity);
        showView();
        loadCoupons(0);
    }

    /**
     * Lets at most one coupon be chosen, and only if the pay amount covers its limit.
     */
    private class CouponItemClickListener implements AdapterView.OnItemClickListener {
        private CouponItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
            // Positions at or past the item count belong to the footers and are ignored.
            if (CouponListView.this.adapter.getItems().size() > 0 && paramInt < CouponListView.this.adapter.getItems().size()) {
                CouponItem item = (CouponItem) CouponListView.this.adapter.getItems().get(paramInt);
                PayLog.log("CouponListView", "item.isChecked() = " + item.isChecked());
                item.setChecked(!item.isChecked());
                // The pick is accepted only when the pay amount reaches the limit. Pay 1000 with
                // limit 1050 gives -50 and is refused; pay 1050 gives 0, and the coupon is stored
                // and the view closes.
                if (item.isChecked()) {
                    Long couponLimit = TextUtils.isEmpty(item.getCouponLimit()) ? 0L : Long.parseLong(item.getCouponLimit());
                    Long payAmountValue = TextUtils.isEmpty(CouponListView.this.payAmount) ? 0L : Long.parseLong(CouponListView.this.payAmount);
                    if (payAmountValue.longValue() - couponLimit.longValue() >= 0) {
                        CouponListView.this.selectedCoupon = item;
                        CouponListView.this.activity.onBackPressed();
                    } else {
                        // The check is reverted for a coupon that is too large and the current
                        // selection is kept. The toast shows its limit divided by 100, so 1050 is
                        // shown as 10.5.
                        item.setChecked(!item.isChecked());
                        ToastUtils.show(CouponListView.this.activity, "抱歉，当前代金券仅在订单金额大于" + BigDecimal.valueOf(couponLimit.longValue(), 2).stripTrailingZeros().toPlainString() + "元才可使用");
                        return;
                    }
                } else {
                    // Tapping the ticked coupon again unticks it and clears the selection without
                    // closing.
                    CouponListView.this.selectedCoupon = null;
                }
                // Unticks every other row so that at most one stays checked. This also runs after
                // an accepted pick.
                for (int i = 0; i < CouponListView.this.adapter.getItems().size(); i++) {
                    if (i != paramInt) {
                        ((CouponItem) CouponListView.this.adapter.getItems().get(i)).setChecked(false);
                    }
                }
                CouponListView.this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
    }

    /**
     * When scrolling stops (state 0 means idle), more pages are expected and the last row is
     * visible, the next page is requested with the adapter's item count. Footers count as rows
     * here, since getCount includes them.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == 0 && !this.noMoreData) {
            int lastVisiblePosition = view.getLastVisiblePosition();
            int itemCount = view.getCount();
            int count = itemCount - 1;
            if (lastVisiblePosition == count) {
                loadCoupons(this.adapter.getCount());
            }
        }
    }

    public void setIsSelectStatus(boolean paramBoolean) {
        this.selectable = paramBoolean;
    }
}
