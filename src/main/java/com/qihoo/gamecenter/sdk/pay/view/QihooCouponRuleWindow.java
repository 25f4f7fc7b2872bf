/*
 * Shows the voucher usage rules in a centred frame: a title bar above a web page loaded from the
 * rules address, plus a close button on the frame's top-right corner that finishes the activity
 * directly. initViews builds the layout and then prefixes the web view's user agent with an SDK
 * tag, so it needs the WebViewer that createWebPage creates. Frame sizes come from getWidth and
 * getHeight, so initViews must run after this view has been laid out. createContentLayout fills
 * frameWidth and frameHeight before createCloseButton reads them to place the button.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class QihooCouponRuleWindow
  extends FrameLayout
{
  /**
   * Only ratios of these numbers are used: 990/640 for the portrait height, 640/990 for the
   * landscape height, and 990/520 when the landscape width is recomputed.
   */
  private static int designWidth = 640;
  private static int heightPortraitHalf = 990;
  private static int landscapeDesignHeight = 520;
  private Activity activity;
  LinearLayout contentLayout;
  private int frameHeight;
  private int frameWidth;
  private ImageView closeButton;
  /**
   * Closing finishes the activity at once, with no confirmation dialog.
   */
  private View.OnClickListener closeClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramAnonymousView)
    {
      if (paramAnonymousView == QihooCouponRuleWindow.this.closeButton) {
        QihooCouponRuleWindow.this.activity.finish();
      }
    }
  };
  private ProgressView progressView;
  private WebViewer webViewer;
  
  public QihooCouponRuleWindow(Activity paramActivity, Intent paramIntent)
  {
    super(paramActivity);
    this.activity = paramActivity;
  }
  
  private void buildLayout(Activity paramActivity)
  {
    // The content goes first so that frameWidth and frameHeight are set before the close button
    // reads them. The button is added last so it draws over the frame.
    addView(createContentLayout(paramActivity));
    addView(createCloseButton(paramActivity));
  }
  
  /**
   * A 41dp button centred on the frame's top edge, overlapping its right edge by a quarter of its
   * size. Landscape example, 1920x1080 at density 3 with a 1827x960 frame: the top margin is
   * (1080-960)/2-61=-1, clamped to 0, and the right margin is (1920-1827)/2-30=16.
   */
  private View createCloseButton(Activity paramActivity)
  {
    this.closeButton = new ImageView(paramActivity);
    int i = DisplayUtils.dip2px(paramActivity, 41.0F);
    int j = getWidth();
    int k = getHeight();
    PayLog.log("QihooCouponRuleWindow", new Object[] { " width = ", Integer.valueOf(j), " height = ", Integer.valueOf(k) });
    int m = (k - this.frameHeight) / 2 - i / 2;
    if (m < 0) {
      m = 0;
    }
    int n = (j - this.frameWidth) / 2 - i / 4;
    if (n < 0) {
      n = 0;
    }
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(i, i);
    // 53 is Gravity.TOP | Gravity.RIGHT, so both margins are measured from the top-right corner.
    localLayoutParams.gravity = 53;
    localLayoutParams.topMargin = m;
    localLayoutParams.rightMargin = n;
    this.closeButton.setLayoutParams(localLayoutParams);
    PayResources.getInstance(paramActivity).setStateBackground(this.closeButton, 1073741899, 1073741900, 1073741900);
    this.closeButton.setOnClickListener(this.closeClickListener);
    return this.closeButton;
  }
  
  private View createContentLayout(Activity paramActivity)
  {
    int i = getWidth();
    int j = getHeight();
    PayLog.log("QihooCouponRuleWindow", new Object[] { "width = ", Integer.valueOf(i), " height = ", Integer.valueOf(j) });
    int k = DisplayUtils.dip2px(paramActivity, 10.0F);
    // The frame keeps the design aspect ratio and shrinks when it would not fit the screen height
    if (j > i)
    {
      // Portrait example, 1080x1920 at density 3: the width is 1020 and the height
      // 1020*990/640=1577, within the 1800 limit, so it is kept.
      this.frameWidth = (i - k - k);
      this.frameHeight = (this.frameWidth * heightPortraitHalf / designWidth);
      int n = j - DisplayUtils.dip2px(paramActivity, 40.0F);
      if (this.frameHeight > n)
      {
        PayLog.log("QihooCouponRuleWindow", new Object[] { "mFrameHeight > maxH" });
        this.frameHeight = n;
        float f2 = this.frameHeight;
        float f3 = designWidth;
        int i2 = heightPortraitHalf;
        this.frameWidth = ((int)(f2 * (f3 / i2)));
      }
    }
    else
    {
      // Landscape example, 1920x1080 at density 3: the width is 1860 and the height
      // 1860*640/990=1202. That exceeds 960, so the height becomes 960 and the width
      // (int)(960*990/520)=1827, with no 40px taken off.
      this.frameWidth = (i - k - k);
      this.frameHeight = (this.frameWidth * designWidth / heightPortraitHalf);
      int m = j - DisplayUtils.dip2px(paramActivity, 40.0F);
      if (this.frameHeight > m)
      {
        PayLog.log("QihooCouponRuleWindow", new Object[] { "mFrameHeight > maxH" });
        this.frameHeight = m;
        float f1 = this.frameHeight;
        float f4 = heightPortraitHalf;
        int i4 = landscapeDesignHeight;
        this.frameWidth = ((int)(f1 * (f4 / i4)));
      }
    }
    this.contentLayout = new LinearLayout(paramActivity);
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(this.frameWidth, this.frameHeight);
    // Vertical centring is done by hand through the top margin, because gravity 1 only centres
    // horizontally.
    localLayoutParams.topMargin = ((j - this.frameHeight) / 2);
    localLayoutParams.gravity = 1;
    this.contentLayout.setOrientation(1);
    this.contentLayout.setLayoutParams(localLayoutParams);
    this.contentLayout.addView(createTitleBar(paramActivity));
    PayResources.getInstance(paramActivity).setBackground(this.contentLayout, -1073741622);
    this.contentLayout.addView(createWebPage(paramActivity));
    return this.contentLayout;
  }
  
  /**
   * The prefix is the version tag, then "-0;", then the client tag. initViews puts it directly in
   * front of the existing user agent, with nothing between the client tag and the old string.
   */
  private String getUserAgentSuffix(Context paramContext)
  {
    return DisplayUtils.getVersionTag() + "-" + "0" + ";" + DisplayUtils.getClientTag(paramContext);
  }
  
  private View createTitleBar(Activity paramActivity)
  {
    RelativeLayout localRelativeLayout = new RelativeLayout(paramActivity);
    localRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(paramActivity, 45.0F)));
    PayResources.getInstance(paramActivity).setBackground(localRelativeLayout, -1073741591);
    TextView localTextView = new TextView(paramActivity);
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams.addRule(13, -1);
    localTextView.setLayoutParams(localLayoutParams);
    localTextView.setTextSize(1, DisplayUtils.scaleFontSize(this.activity, 16.0F));
    localTextView.setTextColor(-13421773);
    localTextView.setText("代金券使用规则");
    localRelativeLayout.addView(localTextView);
    return localRelativeLayout;
  }
  
  /**
   * A loading indicator and the web page share one frame, and both fill it. The web view is added
   * after the indicator, so it is drawn above it.
   */
  private View createWebPage(Activity paramActivity)
  {
    FrameLayout localFrameLayout = new FrameLayout(paramActivity);
    localFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    this.progressView = new ProgressView(this.activity);
    this.progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
    this.progressView.setViewTips(StringResources.getString(StringResources.StringKey.loading_tip));
    // Loading starts before any page callback arrives. onPageStarted restarts it for each later
    // page, and onPageFinished stops it and moves focus to the page.
    this.progressView.startLoading();
    localFrameLayout.addView(this.progressView);
    this.webViewer = new WebViewer(this.activity);
    this.webViewer.setOnWebViewClient(new WebViewer.WebClientListener()
    {
      @Override
      public void onReceivedError(WebView paramAnonymousWebView, int paramAnonymousInt, String paramAnonymousString1, String paramAnonymousString2) {}
      
      @Override
      public void onPageFinished(WebView paramAnonymousWebView, String paramAnonymousString)
      {
        QihooCouponRuleWindow.this.progressView.stopLoading();
        QihooCouponRuleWindow.this.webViewer.requestFocus();
      }
      
      @Override
      public void onPageStarted(WebView paramAnonymousWebView, String paramAnonymousString, Bitmap paramAnonymousBitmap)
      {
        QihooCouponRuleWindow.this.progressView.startLoading();
      }
      
      @Override
      public boolean shouldOverrideUrlLoading(WebView paramAnonymousWebView, String paramAnonymousString)
      {
        // Returning false leaves each URL to load inside the web viewer instead of being handled
        // here.
        return false;
      }
    });
    localFrameLayout.addView(this.webViewer, new FrameLayout.LayoutParams(-1, -1));
    String str;
    // With the channel parameter on, the address carries the from query parameter. resolveUrl then
    // maps whichever address was chosen before it is loaded.
    if (SdkConfig.useChannelParam()) {
      str = "http://portal.example/newucenter/goldrule?from=qikoo";
    } else {
      str = "http://portal.example/newucenter/goldrule";
    }
    this.webViewer.loadUrl(SdkConfig.resolveUrl(str));
    return localFrameLayout;
  }
  
  public void initViews()
  {
    // buildLayout must run first, because it creates webViewer, which the user agent code below
    // reads.
    buildLayout(this.activity);
    // Prefix the web view's user agent with the SDK identification
    WebSettings localWebSettings = this.webViewer.getWeibView().getSettings();
    String str1 = localWebSettings.getUserAgentString();
    CommonLog.debug("QihooCouponRuleWindow", new Object[] { "curUA: ", str1 });
    String str2 = getUserAgentSuffix(this.webViewer.getContext()) + str1;
    CommonLog.debug("QihooCouponRuleWindow", new Object[] { "newUA: ", str2 });
    localWebSettings.setUserAgentString(str2);
  }
  
  @Override
  public void onWindowFocusChanged(boolean paramBoolean)
  {
    super.onWindowFocusChanged(paramBoolean);
  }
}
