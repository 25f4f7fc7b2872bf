/*
 * Shows a user's coupon records in a vertical panel built entirely in code: a tab row, a
 * code-entry row with an exchange button, and a list area that switches between the coupon list,
 * an empty tip, a loading tip and an ad. reload starts a totals request through loadCouponTotal,
 * whose result either fetches an ad with loadAd or pages usable coupons with loadUsingCoupons.
 * That method chains into loadFutureCoupons once its list is exhausted, and the footer toggle
 * switches to loadHistoryCoupons. Every list mode feeds the adapter the same usingList, and the
 * isLoading flag (set by setLoading, cleared by hideLoading) keeps page loads from overlapping.
 * exchangeCoupon posts a typed code and puts any returned coupon at the top of that list.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.adapter.CouponAdapter;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task.CouponExchangeTask;
import com.qihoo.gamecenter.sdk.pay.task.CouponListTask;
import com.qihoo.gamecenter.sdk.pay.task.CouponTotalTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.suspend.image.display.ImageDisplayManager;
import com.qihoo.gamecenter.sdk.suspend.stat.FloatStatistics;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.data.PersonalDataCallback;
import com.qihoo.gamecenter.sdk.suspend.data.PersonalDataLoader;
import com.qihoo.gamecenter.sdk.suspend.data.model.CouponAdItem;
import com.qihoo.gamecenter.sdk.suspend.data.model.PersonalInfo;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalListItemLayout;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

public class QiHooCouponRecordView
  extends LinearLayout
  implements AbsListView.OnScrollListener
{
  /**
   * One request task per list kind. Each load method cancels the previous task of the same kind
   * and drops it before creating a new one.
   */
  private CouponListTask queryUsingTask;
  private CouponListTask queryFutureTask;
  private CouponExchangeTask exchangeTask;
  private CouponListTask queryHistoryTask;
  private EditTextWithDelete couponCodeInput;
  private Button exchangeButton;
  private Context context;
  private TextView invalidCouponsButton;
  private PayResources resourceHelper;
  private boolean isLandscape;
  private LinearLayout inputContainer;
  /**
   * Backing list for the adapter in every mode: usable coupons followed by appended future ones,
   * or history entries after loadHistoryCoupons has cleared it. futureList and historyList receive
   * the same entries, but only to track each kind's own paging offset and total.
   */
  private ArrayList usingList;
  private ArrayList futureList;
  private ArrayList historyList;
  private ImageView currentTabIndicator;
  private ImageView historyTabIndicator;
  private CouponRecordListView couponListView;
  private CouponAdapter couponAdapter;
  View adItemLayout;
  ImageView adImage;
  TextView adTitle;
  TextView adDescription;
  ImageView adIcon;
  Button adButton;
  String statPage;
  LinearLayout adContainer;
  private TextView loadingTipView;
  private TextView footerView;
  private TextView emptyTipView;
  private TextView toggleButton;
  private TextView moreButton;
  private PersonalDataLoader adTask;
  private TextView currentTab;
  private TextView historyTab;
  CouponAdItem currentAd;
  private TextView noMoreText;
  /**
   * Set by every setLoading call, whatever its argument, and cleared only by hideLoading.
   * loadUsingCoupons, loadFutureCoupons and loadHistoryCoupons return at once while it is set.
   */
  private boolean isLoading = false;
  /**
   * Set when a usable page comes back with fewer than 20 entries or the list reaches usingTotal.
   * The more button then pages future coupons instead of usable ones.
   */
  private boolean usingAllLoaded = false;
  private boolean futureAllLoaded = false;
  private boolean historyAllLoaded = false;
  /**
   * 1 for the current tab and 3 for the history tab, written by tabClickListener.
   */
  private int tabType = 1;
  /**
   * Counts filled in by the totals request. usingTotal and historyTotal end paging when the
   * matching list reaches them.
   */
  private int usingTotal = 0;
  private int futureTotal = 0;
  private int historyTotal = 0;
  /**
   * True once loadUsingCoupons starts (and when loadAd finds no exchange ad), false once
   * loadHistoryCoupons starts. footerClickListener reads it to decide which list to show or page
   * next.
   */
  private boolean isUsingMode = true;
  /**
   * Shared by both tab labels. It tells them apart by comparing the clicked view's identity.
   */
  private View.OnClickListener tabClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramAnonymousView) {
      // Drops any loading state left by an earlier request so that both indicators are reset
      // before reload shows its own.
      if (QiHooCouponRecordView.this.isLoading) {
        QiHooCouponRecordView.this.hideLoading();
      }
      if (paramAnonymousView == QiHooCouponRecordView.this.historyTab)
      {
        QHStatDo.event("360sdk_coupon_history_click", null);
        QiHooCouponRecordView.this.setTabSelected(QiHooCouponRecordView.this.currentTab, false);
        QiHooCouponRecordView.this.setTabSelected(QiHooCouponRecordView.this.historyTab, true);
        QiHooCouponRecordView.this.tabType = 3;
      } else if (paramAnonymousView == QiHooCouponRecordView.this.currentTab)
      {
        QHStatDo.event("360sdk_coupon_current_click", null);
        QiHooCouponRecordView.this.setTabSelected(QiHooCouponRecordView.this.historyTab, false);
        QiHooCouponRecordView.this.setTabSelected(QiHooCouponRecordView.this.currentTab, true);
        QiHooCouponRecordView.this.tabType = 1;
      }
      // Both tabs reload the same way. The choice changes the label colours, the underline and
      // tabType.
      QiHooCouponRecordView.this.reload();
    }
  };
  /**
   * Shared by the list footer's toggle, more and finish texts and by the standalone
   * invalid-coupons button. It dispatches on the clicked view's identity.
   */
  private View.OnClickListener footerClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramAnonymousView) {
      // The toggle and the invalid-coupons button both flip between the usable and the unavailable
      // lists. isUsingMode tells which of the two is showing now.
      if ((paramAnonymousView == QiHooCouponRecordView.this.toggleButton) || (paramAnonymousView == QiHooCouponRecordView.this.invalidCouponsButton))
      {
        // Hidden here; the load that follows decides whether it reappears. For example,
        // loadHistoryCoupons shows it again when no history comes back.
        QiHooCouponRecordView.this.invalidCouponsButton.setVisibility(8);
        
        PayLog.log("QiHooCouponRecordView", "footViewClick isUsedCoupun = " + QiHooCouponRecordView.this.isUsingMode);
        if (QiHooCouponRecordView.this.isUsingMode) {
          QiHooCouponRecordView.this.toggleButton.setText("显示可用代金券");
          
          QHStatDo.event("360sdk_coupon_unavail_click", null);
          ActionReporter.report(QiHooCouponRecordView.this.context, "360sdk_coupon_unavail_click");
          // Offset 0 makes loadHistoryCoupons clear usingList and start from the first page.
          QiHooCouponRecordView.this.loadHistoryCoupons(0);
        } else {
          QHStatDo.event("360sdk_coupon_using_click", null);
          ActionReporter.report(QiHooCouponRecordView.this.context, "360sdk_coupon_using_click");
          QiHooCouponRecordView.this.loadUsingCoupons(0);
          QiHooCouponRecordView.this.toggleButton.setText("显示不可用代金券");
        }
      }
      else if (paramAnonymousView == QiHooCouponRecordView.this.moreButton) {
        // Paging resumes where the lists end. In usable mode the offset is usingList's size until
        // usable coupons are exhausted, then futureList's size; in history mode it is the
        // adapter's count. Example: with 20 usable and 5 future entries loaded and usingAllLoaded
        // set, the next future page is requested from offset 5.
        if (QiHooCouponRecordView.this.isUsingMode) {
          QHStatDo.event("360sdk_coupon_using_more_click", null);
          ActionReporter.report(QiHooCouponRecordView.this.context, "360sdk_coupon_using_more_click");
          
          if (QiHooCouponRecordView.this.usingAllLoaded) {
            QiHooCouponRecordView.this.loadFutureCoupons(QiHooCouponRecordView.this.futureList.size());
          } else {
            QiHooCouponRecordView.this.loadUsingCoupons(QiHooCouponRecordView.this.usingList.size());
          }
        } else {
          QHStatDo.event("360sdk_coupon_unavail_more_click", null);
          ActionReporter.report(QiHooCouponRecordView.this.context, "360sdk_coupon_unavail_more_click");
          QiHooCouponRecordView.this.loadHistoryCoupons(QiHooCouponRecordView.this.couponAdapter.getCount());
        }
      } else if (paramAnonymousView == QiHooCouponRecordView.this.noMoreText)
      {}
    }
  };
  
  /**
   * Leaves context, the three lists and every child view unset. No load, exchange or display
   * method may be called on an instance built this way.
   */
  public QiHooCouponRecordView(Context paramContext)
  {
    super(paramContext);
  }
  
  /**
   * Reads the orientation flag, creates the three lists and builds the children in display order:
   * tab row and spacer, then the input area, then the list area that takes the remaining height.
   * No request is sent here; loading starts through reload.
   */
  public QiHooCouponRecordView(Context paramContext, Intent paramIntent, Handler paramHandler) {
    super(paramContext);
    this.context = paramContext;
    this.resourceHelper = PayResources.getInstance(paramContext);
    
    // Defaults to true when the intent carries no screen_orientation extra.
    this.isLandscape = paramIntent.getBooleanExtra("screen_orientation", true);
    this.usingList = new ArrayList();
    this.futureList = new ArrayList();
    this.historyList = new ArrayList();
    
    // 1 is LinearLayout.VERTICAL and -1 is MATCH_PARENT, so the panel stacks its children and
    // fills its parent.
    setOrientation(1);
    setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    
    initTabs();
    initInputArea();
    initLists();
  }
  
  /**
   * Full-width strip, 12 dp tall, added as a gap under the tab row.
   */
  private View createSpacer(Context paramContext) { LinearLayout localLinearLayout = new LinearLayout(paramContext);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(paramContext, 12.0F));
    

    localLinearLayout.setLayoutParams(localLayoutParams);
    localLinearLayout.setBackgroundColor(-855310);
    return localLinearLayout;
  }
  
  /**
   * Colours one of the two tab labels as selected or not and shows (0, VISIBLE) or removes (8,
   * GONE) the underline beneath it. Any other view is ignored.
   */
  private void setTabSelected(TextView paramTextView, boolean paramBoolean) { if (paramTextView == this.currentTab) {
      if (paramBoolean)
      {
        paramTextView.setTextColor(-37888);
        this.currentTabIndicator.setVisibility(0);
      }
      else
      {
        paramTextView.setTextColor(-10066330);
        this.currentTabIndicator.setVisibility(8);
      }
    } else if (paramTextView == this.historyTab) {
      if (paramBoolean)
      {
        paramTextView.setTextColor(-37888);
        this.historyTabIndicator.setVisibility(0);
      }
      else
      {
        paramTextView.setTextColor(-10066330);
        this.historyTabIndicator.setVisibility(8);
      }
    }
  }
  
  /**
   * Two kinds of progress display. With true it is a first-page load: the centred loading tip
   * replaces the list, the empty tip, the ad and the invalid-coupons button. With false it is a
   * later page: the list stays and the footer loading text under it appears. In both cases
   * isLoading becomes true until hideLoading runs.
   */
  private void setLoading(boolean paramBoolean) { this.isLoading = true;
    // i starts as VISIBLE for the footer case. It becomes GONE in the first-page case, where it is
    // applied to invalidCouponsButton.
    int i = 0;
    TextView localTextView;
    if (paramBoolean) {
      this.loadingTipView.setVisibility(0);
      i = 8;
      this.couponListView.setVisibility(8);
      this.emptyTipView.setVisibility(8);
      this.adContainer.setVisibility(8);
      localTextView = this.invalidCouponsButton;
    } else {
      localTextView = this.footerView;
    }
    localTextView.setVisibility(i);
  }
  
  /**
   * The 40 dp row starts GONE, so the tabs take no space until something makes it visible. The
   * spacer beneath it is added either way.
   */
  private void initTabs() { LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 40.0F));
    
    localLayoutParams1.gravity = 1;
    LinearLayout localLinearLayout1 = new LinearLayout(this.context);
    localLinearLayout1.setLayoutParams(localLayoutParams1);
    localLinearLayout1.setOrientation(0);
    localLinearLayout1.setVisibility(8);
    addView(localLinearLayout1);
    addView(createSpacer(this.context));
    
    // One params object (38 dp, weight 1) is shared by both tab columns and both tab labels. This
    // lets the two columns split the row around the 1 dp divider.
    localLayoutParams1 = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 38.0F));
    
    localLayoutParams1.weight = 1.0F;
    LinearLayout localLinearLayout2 = new LinearLayout(this.context);
    localLinearLayout2.setOrientation(1);
    localLinearLayout2.setLayoutParams(localLayoutParams1);
    localLinearLayout1.addView(localLinearLayout2);
    
    this.currentTab = new TextView(this.context);
    this.currentTab.setLayoutParams(localLayoutParams1);
    this.currentTab.setTextColor(-37888);
    this.currentTab.setTextSize(0, DisplayUtils.dpToPxFloat(this.context, 14.0F));
    this.currentTab.setText("当前");
    this.currentTab.setGravity(17);
    this.currentTab.setOnClickListener(this.tabClickListener);
    localLinearLayout2.addView(this.currentTab);
    
    // 2 dp underline. The current tab's starts visible and the history tab's starts GONE, matching
    // the current tab's initial selected colour.
    LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 2.0F));
    

    this.currentTabIndicator = new ImageView(this.context);
    this.currentTabIndicator.setBackgroundColor(-37888);
    this.currentTabIndicator.setLayoutParams(localLayoutParams2);
    localLinearLayout2.addView(this.currentTabIndicator);
    
    ImageView localImageView = new ImageView(this.context);
    LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 1.0F), DisplayUtils.dpToPx(this.context, 20.0F));
    

    localLayoutParams3.gravity = 16;
    localImageView.setLayoutParams(localLayoutParams3);
    localImageView.setBackgroundDrawable(this.resourceHelper.getDrawable(1073741984));
    localLinearLayout1.addView(localImageView);
    
    LinearLayout localLinearLayout3 = new LinearLayout(this.context);
    localLinearLayout3.setOrientation(1);
    localLinearLayout3.setLayoutParams(localLayoutParams1);
    localLinearLayout1.addView(localLinearLayout3);
    
    this.historyTab = new TextView(this.context);
    this.historyTab.setLayoutParams(localLayoutParams1);
    this.historyTab.setTextColor(-10066330);
    this.historyTab.setTextSize(0, DisplayUtils.dpToPxFloat(this.context, 14.0F));
    this.historyTab.setText("历史");
    this.historyTab.setGravity(17);
    this.historyTab.setBackgroundColor(0);
    this.historyTab.setOnClickListener(this.tabClickListener);
    localLinearLayout3.addView(this.historyTab);
    
    this.historyTabIndicator = new ImageView(this.context);
    this.historyTabIndicator.setBackgroundColor(-37888);
    this.historyTabIndicator.setLayoutParams(localLayoutParams2);
    this.historyTabIndicator.setVisibility(8);
    localLinearLayout3.addView(this.historyTabIndicator);
  }
  
  /**
   * Builds a 60 dp block, with 10 dp side margins and an 8 dp top margin, that holds a 45 dp row.
   * The row contains the code field and the exchange button, sized by layout weights 1 and 3.
   */
  private void initInputArea() { this.inputContainer = new LinearLayout(this.context);
    LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 60.0F));
    

    localLayoutParams1.gravity = 17;
    this.inputContainer.setOrientation(1);
    localLayoutParams1.setMargins(DisplayUtils.dpToPx(this.context, 10.0F), DisplayUtils.dpToPx(this.context, 8.0F), DisplayUtils.dpToPx(this.context, 10.0F), 0);
    
    this.inputContainer.setLayoutParams(localLayoutParams1);
    
    addView(this.inputContainer);
    
    LinearLayout localLinearLayout = new LinearLayout(this.context);
    LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 45.0F));
    

    localLayoutParams2.setMargins(0, DisplayUtils.dpToPx(this.context, 8.0F), 0, 0);
    localLinearLayout.setGravity(16);
    localLinearLayout.setBackgroundDrawable(this.resourceHelper.getDrawable(-1073741746));
    
    localLinearLayout.setLayoutParams(localLayoutParams2);
    this.inputContainer.addView(localLinearLayout);
    

    this.couponCodeInput = new EditTextWithDelete(this.context);
    LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 35.0F), 1.0F);
    

    localLayoutParams3.setMargins(DisplayUtils.dpToPx(this.context, 5.0F), 0, 0, 0);
    this.couponCodeInput.setLongClickable(true);
    this.couponCodeInput.setLayoutParams(localLayoutParams3);
    this.couponCodeInput.setBackgroundColor(0);
    this.couponCodeInput.setHint("输入代金券码");
    this.couponCodeInput.setHintTextColor(-6710887);
    this.couponCodeInput.setTextColor(-6710887);
    this.couponCodeInput.setSingleLine();
    // Caps input at 8 characters. exchangeCoupon rejects anything shorter after trimming, so only
    // an 8-character code without outer spaces passes both checks.
    this.couponCodeInput.setFilters(new InputFilter[] {
      new InputFilter.LengthFilter(8) });
    this.couponCodeInput.setBackgroundDrawable(this.resourceHelper.getDrawable(-1073741745));
    // Not focusable until tapped, so the field does not take focus or raise the keyboard when the
    // panel appears. The click handler below turns focus on, requests it and then calls
    // showKeyboard.
    this.couponCodeInput.setFocusableInTouchMode(false);
    this.couponCodeInput.setFocusable(false);
    this.couponCodeInput.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView) {
        QiHooCouponRecordView.this.couponCodeInput.setFocusableInTouchMode(true);
        QiHooCouponRecordView.this.couponCodeInput.setFocusable(true);
        QiHooCouponRecordView.this.couponCodeInput.requestFocus();
        QiHooCouponRecordView.this.showKeyboard();
      }
    });
    localLinearLayout.addView(this.couponCodeInput);
    
    this.exchangeButton = new Button(this.context);
    LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 35.0F), 3.0F);
    

    localLayoutParams4.setMargins(DisplayUtils.dpToPx(this.context, 5.0F), 0, DisplayUtils.dpToPx(this.context, 5.0F), 0);
    this.resourceHelper.setButtonBackground(this.exchangeButton, -1073741670, -1073741668, -1073741669);
    
    this.exchangeButton.setLayoutParams(localLayoutParams4);
    this.exchangeButton.setText("兑换");
    this.exchangeButton.setTextColor(-1);
    this.exchangeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView) {
        QiHooCouponRecordView.this.exchangeCoupon();
      }
    });
    localLinearLayout.addView(this.exchangeButton); }
  
  /**
   * Height 0 with weight 1 makes this area fill whatever the tabs and the input area leave. Its
   * five children (list, empty tip, loading tip, ad, invalid-coupons button) share the space by
   * visibility, toggled by setLoading, the load callbacks and showAd.
   */
  private void initLists() {
    LinearLayout localLinearLayout = new LinearLayout(this.context);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, 0, 1.0F);
    
    localLinearLayout.setLayoutParams(localLayoutParams);
    localLinearLayout.setOrientation(1);
    localLinearLayout.setGravity(16);
    addView(localLinearLayout);
    
    localLinearLayout.addView(createListView());
    localLinearLayout.addView(createEmptyTip());
    localLinearLayout.addView(createLoadingTip());
    localLinearLayout.addView(createAdView());
    localLinearLayout.addView(createInvalidFooter());
  }
  
  /**
   * The list view supplies its own adapter and footer views. Its loading text becomes footerView
   * for setLoading(false), and its toggle, more and finish texts all get footerClickListener.
   */
  private View createListView() {
    this.couponListView = new CouponRecordListView(this.context, false);
    this.couponAdapter = this.couponListView.getCouponAdapter();
    this.couponListView.setOnScrollListener(this);
    this.footerView = this.couponListView.getLoadingText();
    this.toggleButton = this.couponListView.getUnavailableText();
    this.toggleButton.setOnClickListener(this.footerClickListener);
    this.moreButton = this.couponListView.getLoadMoreText();
    this.moreButton.setOnClickListener(this.footerClickListener);
    this.noMoreText = this.couponListView.getFinishText();
    this.noMoreText.setOnClickListener(this.footerClickListener);
    
    return this.couponListView;
  }
  
  /**
   * Hidden at first. The load callbacks set its text to report no usable or no unavailable coupons
   * and show it when their list is empty.
   */
  private View createEmptyTip() { LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
    
    localLayoutParams.gravity = 17;
    this.emptyTipView = new TextView(this.context);
    this.emptyTipView.setLayoutParams(localLayoutParams);
    this.emptyTipView.setCompoundDrawablePadding(DisplayUtils.dpToPx(this.context, 15.0F));
    this.resourceHelper.setCompoundDrawables(this.emptyTipView, 0, 1073742015, 0, 0);
    this.emptyTipView.setTextSize(1, 24.0F);
    this.emptyTipView.setTextColor(-3429035);
    this.emptyTipView.setGravity(17);
    
    this.emptyTipView.setVisibility(8);
    return this.emptyTipView; }
  
  /**
   * Starts GONE. The ad callback, showAd and the empty-history path show it, and
   * footerClickListener hides it again when it is tapped.
   */
  private View createInvalidFooter() {
    this.invalidCouponsButton = new TextView(this.context);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 35.0F));
    


    this.invalidCouponsButton.setLayoutParams(localLayoutParams);
    this.invalidCouponsButton.setGravity(17);
    this.invalidCouponsButton.setText("查看不可用代金券");
    this.invalidCouponsButton.setTextSize(1, 14.0F);
    this.invalidCouponsButton.setTextColor(-300544);
    this.invalidCouponsButton.setVisibility(8);
    this.invalidCouponsButton.setOnClickListener(this.footerClickListener);
    return this.invalidCouponsButton; }
  
  /**
   * Left visible from the start, so the panel shows the loading tip until the first request ends
   * and hideLoading runs.
   */
  private View createLoadingTip() {
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 35.0F));
    

    localLayoutParams.gravity = 17;
    this.loadingTipView = new TextView(this.context);
    this.loadingTipView.setLayoutParams(localLayoutParams);
    this.loadingTipView.setGravity(17);
    this.loadingTipView.setText(StringResources.getString(StringResources.StringKey.loading_tip));
    this.loadingTipView.setTextSize(0, DisplayUtils.dpToPxFloat(this.context, 14.0F));
    this.loadingTipView.setTextColor(-11842745);
    return this.loadingTipView; }
  
  /**
   * A 70 dp container holding a PersonalListItemLayout, whose child views are looked up by the ids
   * in ViewIds. It starts GONE; showAd fills it and reveals it.
   */
  private View createAdView() {
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 70.0F));
    

    localLayoutParams.gravity = 17;
    this.adContainer = new LinearLayout(this.context);
    this.adContainer.setOrientation(1);
    this.adContainer.setBackgroundDrawable(this.resourceHelper.getDrawable(1073741916));
    this.adContainer.setLayoutParams(localLayoutParams);
    this.adItemLayout = new PersonalListItemLayout(this.context);
    this.adImage = ((ImageView)this.adItemLayout.findViewById(ViewIds.adImageId));
    this.adTitle = ((TextView)this.adItemLayout.findViewById(ViewIds.adTitleId));
    this.adDescription = ((TextView)this.adItemLayout.findViewById(ViewIds.adDescriptionId));
    this.adIcon = ((ImageView)this.adItemLayout.findViewById(ViewIds.adIconId));
    this.adButton = ((Button)this.adItemLayout.findViewById(ViewIds.adButtonId));
    this.adButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      @SuppressLint({"NewApi"})
      public void onClick(View paramAnonymousView) {
        QHStatDo.event("360sdk_coupon_ad_click", null);
        ActionReporter.report(QiHooCouponRecordView.this.context, "360sdk_coupon_ad_click");
        // currentAd is set by showAd. Without it, or when the trimmed action parameter is empty,
        // the tap is only recorded in the statistics.
        if (QiHooCouponRecordView.this.currentAd != null) {
          String str = QiHooCouponRecordView.this.currentAd.getActionParam().trim();
          if (!str.isEmpty()) {
            Intent localIntent = new Intent();
            // Passes whether the current configuration is landscape (orientation 2 is
            // ORIENTATION_LANDSCAPE), under the same extra name this view reads in its
            // constructor.
            localIntent.putExtra("screen_orientation", 
            				QiHooCouponRecordView.this.context.getResources().getConfiguration().orientation == 2);
            
            BbsLauncher.launch(QiHooCouponRecordView.this.context, localIntent, str, "huodong");
          }
        }
      }
    });
    this.adContainer.addView(this.adItemLayout);
    this.adContainer.setVisibility(8);
    return this.adContainer; }
  
  /**
   * Ends a loading state of either kind. It clears isLoading and hides both the footer loading
   * text and the centred loading tip, whichever setLoading showed.
   */
  private void hideLoading() {
    this.isLoading = false;
    this.footerView.setVisibility(8);
    this.loadingTipView.setVisibility(8);
  }
  
  /**
   * Cancels and drops any earlier ad request first, so the null check that follows always passes
   * and a new loader is created.
   */
  private void loadAd() { if (this.adTask != null) {
      this.adTask.cancel(true);
      this.adTask = null;
    }
    if (this.adTask == null) {
      this.adTask = new PersonalDataLoader(this.context, new PersonalDataCallback()
      {
        @Override
        public void onResult(PersonalInfo paramAnonymousPersonalInfo) {
          // A missing response or a non-zero code is treated as having no coupons. The empty tip
          // and the invalid-coupons button appear and no ad is shown.
          if ((paramAnonymousPersonalInfo == null) || (paramAnonymousPersonalInfo.getCode() != 0)) {
            QiHooCouponRecordView.this.emptyTipView.setText("暂无可用代金券");
            QiHooCouponRecordView.this.emptyTipView.setVisibility(0);
            QiHooCouponRecordView.this.invalidCouponsButton.setVisibility(0);
            
            return;
          }
          if ((paramAnonymousPersonalInfo.getItems() != null) && (paramAnonymousPersonalInfo.getItems().size() > 0))
          {
            CouponAdItem localCouponAdItem = null;
            boolean bool = false;
            // Looks for the first item of type "1" whose key is the exchange-code key. bool
            // records the match, because localCouponAdItem still holds the last item checked when
            // the loop ends without one.
            for (int i = 0; i < paramAnonymousPersonalInfo.getItems().size(); i++) {
              localCouponAdItem = (CouponAdItem)paramAnonymousPersonalInfo.getItems().get(i);
              if ((!localCouponAdItem.getType().equals("1")) || (!localCouponAdItem.getKey().equals("float_coupon_exchangecode")))
                continue;
              bool = true;
              break;
            }
            if (bool) {
              QiHooCouponRecordView.this.showAd(localCouponAdItem);
            } else {
              PayLog.log("QiHooCouponRecordView", "no exchange ad !!!!!!!!!!!!!!");
              
              QiHooCouponRecordView.this.emptyTipView.setText("暂无可用代金券");
              QiHooCouponRecordView.this.emptyTipView.setVisibility(0);
              QiHooCouponRecordView.this.invalidCouponsButton.setVisibility(0);
              
              // Resets the mode so that a tap on the invalid-coupons button switches to the
              // unavailable list.
              QiHooCouponRecordView.this.isUsingMode = true;
              QiHooCouponRecordView.this.invalidCouponsButton.setText("查看不可用代金券");
            }
          } else {
            QiHooCouponRecordView.this.emptyTipView.setText("暂无可用代金券");
            QiHooCouponRecordView.this.emptyTipView.setVisibility(0);
            QiHooCouponRecordView.this.invalidCouponsButton.setText("查看不可用代金券");
            QiHooCouponRecordView.this.invalidCouponsButton.setVisibility(0);
            QiHooCouponRecordView.this.isUsingMode = true;
          }
        }
      });
      // The ad request is made with this app's package name and the current login token.
      this.adTask.load(this.context.getPackageName(), LoginInfo.getToken());
    }
  }
  
  /**
   * Validates the typed code and posts it with the app id and key. The button is disabled and
   * relabelled first, so every exit has to restore it. The no-network path does this directly,
   * validation failures and server messages do it through showMessage's dismiss listener, and a
   * null result or a result without a message does it in the callback.
   */
  @SuppressLint({"NewApi"})
  public void exchangeCoupon() {
    QHStatDo.event("360sdk_coupon_exchange_click", null);
    ActionReporter.report(this.context, "360sdk_coupon_exchange_click");
    
    this.exchangeButton.setEnabled(false);
    this.exchangeButton.setText("兑换中");
    if (!NetworkUtils.isNetworkAvailable(this.context)) {
      ToastUtils.show(this.context, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
      this.exchangeButton.setEnabled(true);
      this.exchangeButton.setText("兑换");
      return;
    }
    // Checked before trimming, so an entry of three spaces passes this test. It then fails the
    // length check below, because its trimmed length is 0, which is less than 8.
    if (this.couponCodeInput.getText().toString().isEmpty()) {
      showMessage("兑换码不能为空");
      return;
    }
    if (this.couponCodeInput.getText().toString().trim().length() < 8) {
      showMessage("代金券兑换码不正确，请检查您输入的兑换码～");
      return;
    }
    this.exchangeTask = new CouponExchangeTask(this.context, new CallbackRegistry.HttpCallback()
    {
      public void onResult(int paramAnonymousInt, String paramAnonymousString, CouponExchangeTask.Result paramAnonymousResult) {
        if (paramAnonymousResult == null) {
          QiHooCouponRecordView.this.exchangeButton.setEnabled(true);
          QiHooCouponRecordView.this.exchangeButton.setText("兑换");
          return;
        }
        CouponItem localCouponItem = paramAnonymousResult.getCoupon();
        String str = paramAnonymousResult.getMessage();
        Logger.log("jw", "coupon exchange");
        // A returned coupon is placed at position 0 of usingList so that it shows first. If the
        // list was empty, the panel was showing the empty tip or the ad, so those are hidden and
        // the list is revealed.
        if (localCouponItem != null) {
          QiHooCouponRecordView.this.couponCodeInput.setText("");
          if (!QiHooCouponRecordView.this.isUsingMode) {
            // The unavailable list is showing; the coupon appears when usable coupons load again.
          } else if ((QiHooCouponRecordView.this.usingList != null) && (QiHooCouponRecordView.this.usingList.size() != 0)) {
            QiHooCouponRecordView.this.usingList.add(0, localCouponItem);
            QiHooCouponRecordView.this.couponAdapter.setItems(QiHooCouponRecordView.this.usingList);
          } else {
            QiHooCouponRecordView.this.usingList.add(0, localCouponItem);
            QiHooCouponRecordView.this.couponAdapter.setItems(QiHooCouponRecordView.this.usingList);
            
            QiHooCouponRecordView.this.emptyTipView.setVisibility(8);
            QiHooCouponRecordView.this.couponListView.setVisibility(0);
            QiHooCouponRecordView.this.adContainer.setVisibility(8);
            QiHooCouponRecordView.this.invalidCouponsButton.setVisibility(8);
          }
        }
        if (str != null) {
          // The server's "ok" is replaced by a success text; any other message is shown as sent.
          if (str.equals("ok")) {
            str = "代金券兑换成功，可以去游戏里消费啦~";
          }
          QiHooCouponRecordView.this.showMessage(str);
        } else {
          QiHooCouponRecordView.this.exchangeButton.setEnabled(true);
          QiHooCouponRecordView.this.exchangeButton.setText("兑换");
        }
      }

      // Untyped entry point from the HTTP callback. It casts the result and hands it to the typed
      // overload above.
      @Override
      public void onResult(int paramAnonymousInt, String paramAnonymousString, Object paramAnonymousObject) {
        onResult(paramAnonymousInt, paramAnonymousString, (CouponExchangeTask.Result) paramAnonymousObject);
      }
    });
    this.exchangeTask.execute(new String[] { SdkConfig.getAppId(), SdkConfig.getAppKey(), this.couponCodeInput.getText().toString() });
  }
  
  /**
   * Loads one page of usable coupons. Offset 0 starts over: it clears usingList and resets paging.
   * Any other offset keeps the list and shows only the footer loading text. The call is ignored
   * while another load holds isLoading.
   */
  public void loadUsingCoupons(final int paramInt) { if (this.isLoading) {
      return;
    }
    
    this.isUsingMode = true;
    this.invalidCouponsButton.setText("查看不可用代金券");
    if (paramInt == 0) {
      setLoading(true);
      this.usingList.clear();
      this.couponAdapter.setItems(this.usingList);
      this.usingAllLoaded = false;
      this.moreButton.setVisibility(0);
      this.noMoreText.setVisibility(8);
    } else {
      setLoading(false);
    }
    
    // Without a network, the indicator is cleared and a toast asks the user to check the
    // connection. The empty tip replaces the list only when nothing has been loaded yet.
    if (!NetworkUtils.isNetworkAvailable(this.context)) {
      hideLoading();
      if (this.usingList.isEmpty()) {
        this.emptyTipView.setVisibility(0);
        this.emptyTipView.setText("暂无可用代金券");
        this.couponListView.setVisibility(8);
      }
      ToastUtils.show(this.context, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
      return;
    }
    
    if (this.queryUsingTask != null) {
      this.queryUsingTask.cancel(true);
      this.queryUsingTask = null;
      PayLog.log("QiHooCouponRecordView", "mQueryCouponTask Last load task is interrupted...");
    }
    
    this.queryUsingTask = new CouponListTask(this.context, new CallbackRegistry.HttpCallback()
    {
      public void onResult(int paramAnonymousInt, String paramAnonymousString, CouponListTask.Result paramAnonymousResult) {
        QiHooCouponRecordView.this.hideLoading();
        if (paramAnonymousResult == null) {
          if (QiHooCouponRecordView.this.usingList.isEmpty()) {
            QiHooCouponRecordView.this.emptyTipView.setVisibility(0);
            QiHooCouponRecordView.this.emptyTipView.setText("暂无可用代金券");
            QiHooCouponRecordView.this.couponListView.setVisibility(8);
          }
          return;
        }
        ArrayList localArrayList = paramAnonymousResult.getCoupons();
        
        // A page with fewer than 20 entries means usable coupons are exhausted: the more button
        // hides and future coupons are requested from offset 0. The same happens when the list
        // reaches usingTotal. Once the first loadFutureCoupons call gets as far as starting its
        // request, isLoading is set, so a second call in this callback returns at once.
        if (localArrayList.size() < 20) {
          QiHooCouponRecordView.this.usingAllLoaded = true;
          QiHooCouponRecordView.this.moreButton.setVisibility(8);
          QiHooCouponRecordView.this.loadFutureCoupons(0);
        }
        
        Logger.log("jw", "get using records");
        QiHooCouponRecordView.this.usingList.addAll(localArrayList);
        if (QiHooCouponRecordView.this.usingList.size() == QiHooCouponRecordView.this.usingTotal) {
          QiHooCouponRecordView.this.usingAllLoaded = true;
          QiHooCouponRecordView.this.moreButton.setVisibility(8);
          QiHooCouponRecordView.this.loadFutureCoupons(0);
        }
        // With no usable coupons at all, the callback stops here and leaves the panel to
        // loadFutureCoupons. Otherwise the list is refreshed and made visible again, which undoes
        // the hiding done by setLoading(true) inside loadFutureCoupons(0).
        if (QiHooCouponRecordView.this.usingList.size() <= 0) {
          QiHooCouponRecordView.this.loadFutureCoupons(0);
          
          return;
        }
        QiHooCouponRecordView.this.couponAdapter.setItems(QiHooCouponRecordView.this.usingList);
        // Only a first page scrolls back to the top; later pages keep the current position.
        if (paramInt == 0) {
          QiHooCouponRecordView.this.couponListView.setSelection(0);
        }
        QiHooCouponRecordView.this.toggleButton.setText("显示不可用代金券");
        QiHooCouponRecordView.this.emptyTipView.setVisibility(8);
        QiHooCouponRecordView.this.couponListView.setVisibility(0);
      }

      @Override
      public void onResult(int paramAnonymousInt, String paramAnonymousString, Object paramAnonymousObject) {
        onResult(paramAnonymousInt, paramAnonymousString, (CouponListTask.Result) paramAnonymousObject);
      }
    });
    // Rounds the offset down to a multiple of 20 before sending it. Offset 25 gives i = 25/20 =
    // 1 and sends "20"; offset 40 gives i = 2 and sends "40"; offset 0 sends "0". The fourth
    // argument selects the list kind, "1" here.
    int i = paramInt / 20;
    this.queryUsingTask.execute(new String[] { SdkConfig.getAppId(), SdkConfig.getAppKey(), "2", "1", String.valueOf(i * 20) }); }
  
  /**
   * Ignores null. Otherwise it stores the ad for the button's click handler, records the display,
   * loads the image and fills the texts, then reveals the ad together with the invalid-coupons
   * button.
   */
  public void showAd(CouponAdItem paramCouponAdItem)
  {
    if (paramCouponAdItem != null) {
      QHStatDo.event("360sdk_coupon_ad_show", null);
      ActionReporter.report(this.context, "360sdk_coupon_ad_show");
      this.currentAd = paramCouponAdItem;
      // The statistic name is built from the ad's key; key float_coupon_exchangecode gives
      // 360FloatSdk_fuli_show_float_coupon_exchangecode.
      FloatStatistics.record("360FloatSdk_fuli_show_" + paramCouponAdItem.getKey(), this.statPage, this.context);
      
      ImageDisplayManager.getInstance(this.context).display(paramCouponAdItem.getImageUrl(), this.adImage, false);
      
      this.adTitle.setText(paramCouponAdItem.getTitle());
      this.adDescription.setText(paramCouponAdItem.getDescription());
      
      this.adContainer.setVisibility(0);
      this.invalidCouponsButton.setVisibility(0);
    }
  }
  
  /**
   * Shows a modal message dialog that matches the current orientation. Its dismiss listener
   * re-enables and relabels the exchange button, which is how exchangeCoupon's validation and
   * result messages restore the button.
   */
  public void showMessage(String paramString) {
    PayDialog localPayDialog = new PayDialog(this.context);
    localPayDialog.setScreenOrientation(this.context.getResources().getConfiguration().orientation);
    
    localPayDialog.setPositiveButton("确定", null, -16777216);
    localPayDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface paramAnonymousDialogInterface) {
        QiHooCouponRecordView.this.exchangeButton.setEnabled(true);
        QiHooCouponRecordView.this.exchangeButton.setText("兑换");
      }
    });
    // The message area is 280 dp wide with wrapped height, and gravity 17 (CENTER) centres the
    // text.
    localPayDialog.setMessage(paramString, 17, new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 280.0F), -2));
    
    localPayDialog.setTitle(-1073741706);
    localPayDialog.setCloseVisible(false);
    
    localPayDialog.setCancelable(true);
    localPayDialog.setCanceledOnTouchOutside(true);
    localPayDialog.show();
  }
  
  /**
   * Restarts from the totals request. The ad, usable and future loads all follow from its
   * callback.
   */
  public void reload() {
    loadCouponTotal();
  }
  
  /**
   * Loads one page of list kind "2" and appends it after the usable entries in usingList, so both
   * appear in one adapter list. Offset 0 clears only futureList; the usable entries already in
   * usingList stay.
   */
  public void loadFutureCoupons(int paramInt) {
    Logger.log("jw", "get future record!");
    if (this.isLoading) {
      return;
    }
    if (paramInt == 0) {
      setLoading(true);
      this.futureList.clear();
      this.couponAdapter.setItems(this.usingList);
      this.futureAllLoaded = false;
      this.moreButton.setVisibility(0);
      this.noMoreText.setVisibility(8);
    } else {
      setLoading(false);
    }
    
    // The empty tip appears only when usingList is empty. With usable coupons present, the list
    // stays as it is.
    if (!NetworkUtils.isNetworkAvailable(this.context)) {
      hideLoading();
      if (this.usingList.isEmpty()) {
        this.emptyTipView.setVisibility(0);
        this.emptyTipView.setText("暂无不可用代金券");
        this.couponListView.setVisibility(8);
      }
      ToastUtils.show(this.context, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
      return;
    }
    
    if (this.queryFutureTask != null) {
      this.queryFutureTask.cancel(true);
      this.queryFutureTask = null;
      PayLog.log("QiHooCouponRecordView", "mQueryFutureCouponTask Last load task is interrupted...");
    }
    
    this.queryFutureTask = new CouponListTask(this.context, new CallbackRegistry.HttpCallback()
    {
      public void onResult(int paramAnonymousInt, String paramAnonymousString, CouponListTask.Result paramAnonymousResult) {
        if (paramAnonymousResult == null) {
          QiHooCouponRecordView.this.hideLoading();
          if (QiHooCouponRecordView.this.usingList.isEmpty()) {
            QiHooCouponRecordView.this.emptyTipView.setVisibility(0);
            QiHooCouponRecordView.this.emptyTipView.setText("暂无不可用代金券");
            QiHooCouponRecordView.this.couponListView.setVisibility(8);
          }
          return;
        }
        ArrayList localArrayList = paramAnonymousResult.getCoupons();
        PayLog.log("QiHooCouponRecordView", "mQueryFutureCouponTask records.size() " + localArrayList.size());
        
        // A page with fewer than 20 entries ends this list: the more button hides and the finish
        // text is shown.
        if (localArrayList.size() < 20) {
          QiHooCouponRecordView.this.futureAllLoaded = true;
          QiHooCouponRecordView.this.moreButton.setVisibility(8);
          
          QiHooCouponRecordView.this.noMoreText.setText("无更多不可用券");
          QiHooCouponRecordView.this.noMoreText.setVisibility(0);
        }
        
        Logger.log("jw", "get future records:" + localArrayList.size());
        // Each entry goes into both lists: futureList for the next paging offset, usingList for
        // what the adapter shows.
        QiHooCouponRecordView.this.futureList.addAll(localArrayList);
        QiHooCouponRecordView.this.usingList.addAll(localArrayList);
        Logger.log("jw", "record size:" + QiHooCouponRecordView.this.usingList.size());
        QiHooCouponRecordView.this.hideLoading();
        // With nothing to show, the empty tip and the finish text show and the callback
        // returns before the adapter is updated.
        if (QiHooCouponRecordView.this.usingList.size() <= 0) {
          QiHooCouponRecordView.this.emptyTipView.setText("暂无可用代金券");
          QiHooCouponRecordView.this.emptyTipView.setVisibility(0);
          QiHooCouponRecordView.this.moreButton.setVisibility(8);
          QiHooCouponRecordView.this.noMoreText.setText("无更多不可用券");
          QiHooCouponRecordView.this.noMoreText.setVisibility(0);
          
          return;
        }
        QiHooCouponRecordView.this.couponAdapter.setItems(QiHooCouponRecordView.this.usingList);
        QiHooCouponRecordView.this.emptyTipView.setVisibility(8);
        QiHooCouponRecordView.this.couponListView.setVisibility(0);
      }

      @Override
      public void onResult(int paramAnonymousInt, String paramAnonymousString, Object paramAnonymousObject) {
        onResult(paramAnonymousInt, paramAnonymousString, (CouponListTask.Result) paramAnonymousObject);
      }
    });
    
    // Rounds up to a multiple of 20; for example, offset 5 gives i = 1 and sends "20".
    int i = paramInt % 20 == 0 ? paramInt / 20 : paramInt / 20 + 1;
    
    this.queryFutureTask.execute(new String[] { SdkConfig.getAppId(), SdkConfig.getAppKey(), "2", "2", String.valueOf(i * 20) }); }
  
  /**
   * Starts a fresh cycle. It shows the first-page loading state, empties usingList and then asks
   * for the three counts. Unless the result code is 0 the empty tip shows; otherwise the ad flag
   * chooses loadAd when it is 0 and loadUsingCoupons(0) for any other value.
   */
  public void loadCouponTotal() {
    setLoading(true);
    
    if (!this.usingList.isEmpty()) {
      this.usingList.clear();
    }
    // usingList was cleared just above, so without a network the empty tip is always shown.
    if (!NetworkUtils.isNetworkAvailable(this.context)) {
      hideLoading();
      if (this.usingList.isEmpty()) {
        this.emptyTipView.setVisibility(0);
        this.emptyTipView.setText("暂无可用代金券");
        this.couponListView.setVisibility(8);
      }
      ToastUtils.show(this.context, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
      return;
    }
    
    CouponTotalTask localCouponTotalTask = new CouponTotalTask(this.context, new CallbackRegistry.HttpCallback()
    {
      public void onResult(int paramAnonymousInt, String paramAnonymousString, CouponTotalTask.Result paramAnonymousResult) {
        QiHooCouponRecordView.this.hideLoading();
        PayLog.log("QiHooCouponRecordView", "QueryCouponTotalTask httpResp = " + paramAnonymousResult);
        
        PayLog.log("QiHooCouponRecordView", "QueryCouponTotalTask localErrCode = " + paramAnonymousInt + " localErrMsg +" + paramAnonymousString);
        if ((paramAnonymousResult == null) || (paramAnonymousResult.getResultCode() != 0)) {
          QiHooCouponRecordView.this.emptyTipView.setVisibility(0);
          QiHooCouponRecordView.this.emptyTipView.setText("暂无可用代金券");
          QiHooCouponRecordView.this.couponListView.setVisibility(8);
          return;
        }
        if (paramAnonymousResult.getResultCode() == 0) {
          // Stored for the paging checks: usingTotal is used in loadUsingCoupons and historyTotal
          // in loadHistoryCoupons.
          QiHooCouponRecordView.this.usingTotal = Integer.valueOf(paramAnonymousResult.getUsingCount()).intValue();
          
          QiHooCouponRecordView.this.futureTotal = Integer.valueOf(paramAnonymousResult.getFutureCount()).intValue();
          
          QiHooCouponRecordView.this.historyTotal = Integer.valueOf(paramAnonymousResult.getHistoryCount()).intValue();
          
          PayLog.log("QiHooCouponRecordView", "usingCoupon = " + QiHooCouponRecordView.this.usingTotal + " futureCoupon = " + QiHooCouponRecordView.this.futureTotal + " historyCoupon =" + QiHooCouponRecordView.this.historyTotal);
          

          // On the ad path loadAd decides what fills the panel, and usable coupons are not
          // requested from here.
          int i = Integer.valueOf(paramAnonymousResult.getAdFlag());
          if (i == 0) {
            QiHooCouponRecordView.this.loadAd();
          } else {
            QiHooCouponRecordView.this.loadUsingCoupons(0);
          }
        }
      }

      @Override
      public void onResult(int paramAnonymousInt, String paramAnonymousString, Object paramAnonymousObject) {
        onResult(paramAnonymousInt, paramAnonymousString, (CouponTotalTask.Result) paramAnonymousObject);
      }
    });
    
    localCouponTotalTask.execute(new String[] { SdkConfig.getAppId(), SdkConfig.getAppKey() });
  }
  
  /**
   * Switches the panel to unavailable coupons of list kind "3". Like the other loads, it is
   * ignored while isLoading is set. Offset 0 clears both historyList and
   * usingList, so the adapter then holds history entries alone.
   */
  public void loadHistoryCoupons(final int paramInt) {
    if (this.isLoading) {
      return;
    }
    
    this.isUsingMode = false;
    if (paramInt == 0) {
      setLoading(true);
      this.historyList.clear();
      this.usingList.clear();
      this.couponAdapter.setItems(this.usingList);
      this.usingAllLoaded = false;
      this.moreButton.setVisibility(0);
      this.noMoreText.setVisibility(8);
    } else {
      setLoading(false);
    }
    
    if (!NetworkUtils.isNetworkAvailable(this.context)) {
      hideLoading();
      if (this.usingList.isEmpty()) {
        this.emptyTipView.setVisibility(0);
        this.emptyTipView.setText("暂无不可用代金券");
        this.couponListView.setVisibility(8);
      }
      ToastUtils.show(this.context, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
      return;
    }
    
    if (this.queryHistoryTask != null) {
      this.queryHistoryTask.cancel(true);
      this.queryHistoryTask = null;
      PayLog.log("QiHooCouponRecordView", "mQueryHistoryCouponTask Last load task is interrupted...");
    }
    
    this.queryHistoryTask = new CouponListTask(this.context, new CallbackRegistry.HttpCallback()
    {
      public void onResult(int paramAnonymousInt, String paramAnonymousString, CouponListTask.Result paramAnonymousResult) {
        PayLog.log("QiHooCouponRecordView", "mQueryHistoryCouponTask httpResp " + paramAnonymousResult);
        
        QiHooCouponRecordView.this.hideLoading();
        if (paramAnonymousResult == null) {
          if (QiHooCouponRecordView.this.usingList.isEmpty()) {
            QiHooCouponRecordView.this.emptyTipView.setVisibility(0);
            QiHooCouponRecordView.this.emptyTipView.setText("暂无不可用代金券");
            QiHooCouponRecordView.this.couponListView.setVisibility(8);
          }
          return;
        }
        ArrayList localArrayList = paramAnonymousResult.getCoupons();
        PayLog.log("QiHooCouponRecordView", "mQueryHistoryCouponTask records.size() " + localArrayList.size());
        
        // A page with fewer than 20 entries ends the history list: the more button hides and the
        // finish text is shown.
        if (localArrayList.size() < 20) {
          QiHooCouponRecordView.this.historyAllLoaded = true;
          QiHooCouponRecordView.this.moreButton.setVisibility(8);
          
          QiHooCouponRecordView.this.noMoreText.setText("无更多不可用券");
          QiHooCouponRecordView.this.noMoreText.setVisibility(0);
        }
        Logger.log("jw", "get historyrecords:" + localArrayList.size());
        QiHooCouponRecordView.this.historyList.addAll(localArrayList);
        QiHooCouponRecordView.this.usingList.addAll(localArrayList);
        
        // Paging also ends when the running count equals historyTotal, for example a total of 40
        // reached after two full pages of 20.
        if (QiHooCouponRecordView.this.historyList.size() == QiHooCouponRecordView.this.historyTotal) {
          QiHooCouponRecordView.this.historyAllLoaded = true;
          QiHooCouponRecordView.this.moreButton.setVisibility(8);
          
          QiHooCouponRecordView.this.noMoreText.setText("无更多不可用券");
          QiHooCouponRecordView.this.noMoreText.setVisibility(0);
        }
        // With no history at all, the empty tip appears and the invalid-coupons button is
        // relabelled to lead back to usable coupons. Because isUsingMode is false,
        // footerClickListener then calls loadUsingCoupons(0).
        if (QiHooCouponRecordView.this.usingList.size() <= 0) {
          QiHooCouponRecordView.this.emptyTipView.setVisibility(0);
          QiHooCouponRecordView.this.emptyTipView.setText("暂无不可用代金券");
          QiHooCouponRecordView.this.invalidCouponsButton.setText("查看可用代金券");
          QiHooCouponRecordView.this.invalidCouponsButton.setVisibility(0);
          
          return;
        }
        QiHooCouponRecordView.this.couponAdapter.setItems(QiHooCouponRecordView.this.usingList);
        if (paramInt == 0) {
          QiHooCouponRecordView.this.couponListView.setSelection(0);
        }
        QiHooCouponRecordView.this.emptyTipView.setVisibility(8);
        QiHooCouponRecordView.this.couponListView.setVisibility(0);
      }

      @Override
      public void onResult(int paramAnonymousInt, String paramAnonymousString, Object paramAnonymousObject) {
        onResult(paramAnonymousInt, paramAnonymousString, (CouponListTask.Result) paramAnonymousObject);
      }
    });
    
    // Rounds up to a multiple of 20; for example, offset 20 gives i = 1 and sends "20".
    int i = paramInt % 20 == 0 ? paramInt / 20 : paramInt / 20 + 1;
    this.queryHistoryTask.execute(new String[] { SdkConfig.getAppId(), SdkConfig.getAppKey(), "2", "3", String.valueOf(i * 20) }); }
  
  /**
   * Receives scroll state changes from couponListView, which createListView registers this view
   * for. State 0 is AbsListView.SCROLL_STATE_IDLE.
   */
  @Override
  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
    if ((paramInt == 0) && (!this.usingAllLoaded))
    {
      paramAbsListView.getLastVisiblePosition();
      paramAbsListView.getCount();
    }
  }
  
  @Override
  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
  }
  
  /**
   * Asks the input method service ("input_method" is Context.INPUT_METHOD_SERVICE) to show the
   * keyboard for the code field, with no flags. It is called after the field has been made
   * focusable and has requested focus.
   */
  public void showKeyboard() {
    if (this.couponCodeInput != null) {
      InputMethodManager localInputMethodManager = (InputMethodManager)this.context.getSystemService("input_method");
      
      localInputMethodManager.showSoftInput(this.couponCodeInput, 0);
    }
  }
}
