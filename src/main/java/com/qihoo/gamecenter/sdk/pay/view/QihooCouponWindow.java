/*
 * Shows the player's game vouchers in a centred frame over a dimmed backdrop: a title bar with a
 * tappable rules link, a record list below it, and a close button on the frame's top-right corner
 * that finishes the activity. initViews builds the frame and then attaches and reloads the record
 * view. Sizes come from getWidth and getHeight, so initViews must run after this view has been
 * laid out. Tapping the rules link checks connectivity first and, when online, starts the SDK
 * container activity with function code 1033 and whether the screen is in landscape.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.stat.QHStatDo;

public class QihooCouponWindow
  extends FrameLayout
{
  /**
   * Only ratios are used: 990/640 for the portrait height, 520/990 for the landscape height, and
   * 990/520 when the landscape width is recomputed.
   */
  private static int designWidth = 640;
  private static int designHeight = 990;
  private static int landscapeDesignHeight = 520;
  private Activity activity;
  private ImageView closeButton;
  private View.OnClickListener closeClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramAnonymousView)
    {
      if (paramAnonymousView == QihooCouponWindow.this.closeButton) {
        QihooCouponWindow.this.activity.finish();
      }
    }
  };
  /**
   * A second set of frame-sized, horizontally centred params without the top margin, created
   * alongside the content layout.
   */
  FrameLayout.LayoutParams contentParams;
  LinearLayout contentLayout;
  private int frameHeight;
  private int frameWidth;
  private Intent intent;
  private QiHooCouponRecordView recordView;
  private FrameLayout rootLayout;
  
  public QihooCouponWindow(Activity paramActivity, Intent paramIntent)
  {
    super(paramActivity);
    this.activity = paramActivity;
    this.intent = paramIntent;
  }
  
  /**
   * Reuses an existing record view, attaches it below the title bar, then calls reload on it.
   * contentLayout must already exist, so buildLayout runs first.
   */
  private void addRecordView(Activity paramActivity)
  {
    if (this.recordView == null) {
      this.recordView = new QiHooCouponRecordView(paramActivity, this.intent, null);
    }
    this.recordView.setBackgroundColor(-1);
    this.contentLayout.addView(this.recordView);
    this.recordView.reload();
  }
  
  private void buildLayout(Activity paramActivity)
  {
    setBackgroundColor(1073741824);
    this.rootLayout = new FrameLayout(paramActivity);
    this.rootLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    // The content is created before the close button so that frameWidth and frameHeight are filled
    // when the button margins are computed.
    this.rootLayout.addView(createContentLayout(paramActivity));
    this.rootLayout.addView(createCloseButton(paramActivity));
    addView(this.rootLayout);
  }
  
  /**
   * Portrait example, 1080x1920 at density 3 with a 1020x1577 frame: the button is 123px, the top
   * margin (1920-1577)/2-61=110 and the right margin (1080-1020)/2-30=0. Negative margins are
   * clamped to zero.
   */
  private View createCloseButton(Activity paramActivity)
  {
    this.closeButton = new ImageView(paramActivity);
    int i = DisplayUtils.dip2px(paramActivity, 41.0F);
    int j = getWidth();
    int k = getHeight();
    PayLog.log("QihooCouponWindow", new Object[] { " width = ", Integer.valueOf(j), " height = ", Integer.valueOf(k) });
    int m = (k - this.frameHeight) / 2 - i / 2;
    if (m < 0) {
      m = 0;
    }
    int n = (j - this.frameWidth) / 2 - i / 4;
    if (n < 0) {
      n = 0;
    }
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(i, i);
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
    PayLog.log("QihooCouponWindow", new Object[] { "width = ", Integer.valueOf(i), " height = ", Integer.valueOf(j) });
    int k = DisplayUtils.dip2px(paramActivity, 10.0F);
    // The frame keeps the design aspect ratio and shrinks when it would not fit the screen height
    if (j > i)
    {
      // Portrait example, 1080x1920 at density 3: the width is 1020 and the height
      // 1020*990/640=1577, under 1800, so it is kept.
      this.frameWidth = (i - k - k);
      this.frameHeight = (this.frameWidth * designHeight / designWidth);
      int n = j - DisplayUtils.dip2px(paramActivity, 40.0F);
      if (this.frameHeight > n)
      {
        PayLog.log("QihooCouponWindow", new Object[] { "mFrameHeight > maxH" });
        this.frameHeight = n;
        this.frameWidth = ((int)(this.frameHeight * ((float) designWidth / designHeight)));
      }
    }
    else
    {
      // Landscape example, 1920x1080 at density 3: the width is 1860 and the height
      // 1860*520/990=976. That exceeds 960, so the height becomes 960 and the width
      // (int)(960*990/520-40)=1787.
      this.frameWidth = (i - k - k);
      this.frameHeight = (this.frameWidth * landscapeDesignHeight / designHeight);
      int m = j - DisplayUtils.dip2px(paramActivity, 40.0F);
      if (this.frameHeight > m)
      {
        PayLog.log("QihooCouponWindow", new Object[] { "mFrameHeight > maxH" });
        this.frameHeight = m;
        this.frameWidth = ((int)(this.frameHeight * ((float) designHeight / landscapeDesignHeight) - 40.0F));
      }
    }
    this.contentLayout = new LinearLayout(paramActivity);
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(this.frameWidth, this.frameHeight);
    // Top margin centres the frame vertically, because gravity 1 only centres horizontally.
    localLayoutParams.topMargin = ((j - this.frameHeight) / 2);
    localLayoutParams.gravity = 1;
    this.contentParams = new FrameLayout.LayoutParams(this.frameWidth, this.frameHeight);
    this.contentParams.gravity = 1;
    this.contentLayout.setOrientation(1);
    this.contentLayout.setLayoutParams(localLayoutParams);
    PayResources.getInstance(paramActivity).setBackground(this.contentLayout, -1073741622);
    this.contentLayout.addView(createTitleBar(paramActivity));
    return this.contentLayout;
  }
  
  /**
   * paramActivity is final because the link's click handler reads its orientation at the moment of
   * the tap.
   */
  private View createTitleBar(final Activity paramActivity)
  {
    RelativeLayout localRelativeLayout = new RelativeLayout(paramActivity);
    localRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(paramActivity, 45.0F)));
    PayResources.getInstance(paramActivity).setBackground(localRelativeLayout, -1073741591);
    TextView localTextView1 = new TextView(paramActivity);
    RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams1.addRule(13, -1);
    localTextView1.setLayoutParams(localLayoutParams1);
    localTextView1.setTextSize(1, DisplayUtils.scaleFontSize(paramActivity, 16.0F));
    localTextView1.setTextColor(-13421773);
    localTextView1.setText("游戏代金券");
    localRelativeLayout.addView(localTextView1);
    TextView localTextView2 = new TextView(paramActivity);
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
    // Left-aligned and vertically centred, with 10dp of left padding to keep the link clear of the
    // frame edge.
    localLayoutParams2.addRule(9, -1);
    localLayoutParams2.addRule(15, -1);
    localTextView2.setPadding(DisplayUtils.dip2px(paramActivity, 10.0F), 0, 0, 0);
    localTextView2.setLayoutParams(localLayoutParams2);
    localTextView2.setTextSize(1, DisplayUtils.scaleFontSize(paramActivity, 14.0F));
    SpannableString localSpannableString = new SpannableString("使用规则");
    localSpannableString.setSpan(new ClickableSpan()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        // Logs a stat event, then opens the rules in landscape mode only when the orientation is
        // ORIENTATION_LANDSCAPE (2) at tap time.
        QHStatDo.event("360sdk_coupon_rule_click", null);
        QihooCouponWindow.this.openCouponRule(paramActivity.getResources().getConfiguration().orientation == 2);
      }
      
      @Override
      public void updateDrawState(TextPaint paramAnonymousTextPaint)
      {
        super.updateDrawState(paramAnonymousTextPaint);
        // Greys and underlines the link on top of the default link drawing.
        paramAnonymousTextPaint.setColor(-6710887);
        paramAnonymousTextPaint.setUnderlineText(true);
      }
    }, 0, "使用规则".length(), 33);
    // A transparent highlight avoids a coloured flash on press. LinkMovementMethod is what routes
    // taps to the ClickableSpan.
    localTextView2.setHighlightColor(0);
    localTextView2.setText(localSpannableString);
    localTextView2.setMovementMethod(LinkMovementMethod.getInstance());
    localRelativeLayout.addView(localTextView2);
    return localRelativeLayout;
  }
  
  public void initViews()
  {
    // Layout first, because addRecordView adds into contentLayout.
    buildLayout(this.activity);
    addRecordView(this.activity);
  }
  
  protected void openCouponRule(boolean paramBoolean)
  {
    // Without a connection the user gets a toast joining the not-connected and retry messages, and
    // nothing is launched.
    if (!NetworkUtils.isNetworkConnected(this.activity))
    {
      ToastUtils.show(this.activity, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
      return;
    }
    Intent localIntent = new Intent();
    // The container receives these extras: the landscape flag, a marker that the call comes from
    // inside the SDK, function code 1033, and the SDK version as a string.
    localIntent.putExtra("screen_orientation", paramBoolean);
    localIntent.putExtra("is_in_sdk_call", true);
    localIntent.putExtra("function_code", 1033);
    localIntent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
    localIntent.setClassName(this.activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
    this.activity.startActivity(localIntent);
  }
  
  @Override
  public void onWindowFocusChanged(boolean paramBoolean)
  {
    super.onWindowFocusChanged(paramBoolean);
  }
}
