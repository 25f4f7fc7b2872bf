/*
 * Builds the full-screen window for topping up the coin balance: a dimmed backdrop holding a
 * centred content frame with a title bar, a close button on the frame's top-right corner, and a
 * charge header that loads the charge information. initViews drives construction. The frame and
 * button sizes come from getWidth and getHeight, which read zero until this view has been laid
 * out, so initViews has to run after layout. createContentLayout must run before
 * createCloseButton, because it fills frameWidth and frameHeight and the button margins are
 * derived from them. Closing goes through a confirmation dialog; its exit path reports a cancelled
 * result to the callback stored under the intent's callback_id and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackIdStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.PayOrderBuilder;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayScrollView;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class QihooBiWindow
  extends FrameLayout
{
  /**
   * Only ratios of these design numbers are used. They size the content frame from the actual
   * screen size.
   */
  private static int designWidth = 640;
  private static int designHeight = 990;
  private static int landscapeDesignHeight = 520;
  private Activity activity;
  private LinearLayout backArea;
  private ImageView backIcon;
  private QihooBiChargeHeader chargeHeader;
  private ImageView closeButton;
  /**
   * The close button and the title bar's back area share this listener. Only a click whose source
   * is the close button opens the exit dialog, so a click on the back area falls through and does
   * nothing.
   */
  private View.OnClickListener closeClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramAnonymousView)
    {
      if (paramAnonymousView == QihooBiWindow.this.closeButton) {
        QihooBiWindow.this.showExitDialog();
      }
    }
  };
  private LinearLayout contentLayout;
  /**
   * Content frame size in pixels. createContentLayout sets it, and createCloseButton reads it to
   * put the button on the frame's corner.
   */
  private int frameHeight;
  private int frameWidth;
  private Intent intent;
  private FrameLayout rootLayout;
  private PayScrollView scrollView;
  
  public QihooBiWindow(Activity paramActivity, Intent paramIntent)
  {
    super(paramActivity);
    this.activity = paramActivity;
    this.intent = paramIntent;
  }
  
  /**
   * Reuses an existing header instead of creating a second one, then attaches it below the title
   * bar and starts loading. contentLayout must already exist, so buildLayout has to run first.
   */
  private void addChargeHeader(Activity paramActivity)
  {
    if (this.chargeHeader == null) {
      this.chargeHeader = new QihooBiChargeHeader(this.activity, this.intent);
    }
    this.contentLayout.addView(this.chargeHeader);
    this.chargeHeader.loadChargeInfo();
  }
  
  private void buildLayout(Activity paramActivity)
  {
    setBackgroundColor(1073741824);
    this.rootLayout = new FrameLayout(paramActivity);
    this.rootLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    // Order matters here. createContentLayout fills frameWidth and frameHeight, which
    // createCloseButton reads, and adding the button second draws it above the frame.
    this.rootLayout.addView(createContentLayout(paramActivity));
    this.rootLayout.addView(createCloseButton(paramActivity));
    FrameLayout localFrameLayout;
    // In landscape the content may be taller than the screen, so it is wrapped in a scroll view
    if (getWidth() > getHeight())
    {
      this.scrollView = new PayScrollView(paramActivity);
      this.scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
      // fillViewport lets the root stretch to the viewport height, so the hand-centred frame keeps
      // its position when it is shorter than the screen.
      this.scrollView.setFillViewport(true);
      this.scrollView.addView(this.rootLayout);
      this.scrollView.smoothScrollTo(0, 0);
      localFrameLayout = this.scrollView;
    }
    else
    {
      localFrameLayout = this.rootLayout;
    }
    addView(localFrameLayout);
  }
  
  /**
   * Places a 41dp square button whose centre sits on the frame's top edge and which overlaps the
   * frame's right edge by a quarter of its size. Both margins are clamped to zero when the frame
   * reaches the screen edge. Example with a 1080x1920 screen at density 3: the button is 123px and
   * the frame 1020x1577, giving a top margin of (1920-1577)/2-61=110 and a right margin of
   * (1080-1020)/2-30=0.
   */
  private View createCloseButton(Activity paramActivity)
  {
    this.closeButton = new ImageView(paramActivity);
    int i = DisplayUtils.dip2px(paramActivity, 41.0F);
    int j = getWidth();
    int k = getHeight();
    PayLog.log("QihooBiWindow", new Object[] { " width = ", Integer.valueOf(j), " height = ", Integer.valueOf(k) });
    int m = (k - this.frameHeight) / 2 - i / 2;
    if (m < 0) {
      m = 0;
    }
    int n = (j - this.frameWidth) / 2 - i / 4;
    if (n < 0) {
      n = 0;
    }
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(i, i);
    // 53 is Gravity.TOP | Gravity.RIGHT, so the margins are measured from the root's top-right
    // corner.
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
    PayLog.log("QihooBiWindow", new Object[] { "width = ", Integer.valueOf(i), " height = ", Integer.valueOf(j) });
    int k = DisplayUtils.dip2px(paramActivity, 10.0F);
    // The frame keeps the design aspect ratio and shrinks when it would not fit the screen height
    if (j > i)
    {
      // Portrait example, 1080x1920 at density 3: the width is 1080-30-30=1020 and the height
      // 1020*990/640=1577, which is under the 1920-120=1800 limit, so there is no shrink.
      this.frameWidth = (i - k - k);
      this.frameHeight = (this.frameWidth * designHeight / designWidth);
      int n = j - DisplayUtils.dip2px(paramActivity, 40.0F);
      if (this.frameHeight > n)
      {
        PayLog.log("QihooBiWindow", new Object[] { "mFrameHeight > maxH" });
        this.frameHeight = n;
        this.frameWidth = ((int)(this.frameHeight * ((float) designWidth / designHeight)));
      }
    }
    else
    {
      // Landscape example, 1920x1080 at density 3: the width is 1860 and the height
      // 1860*640/990=1202. That exceeds 1080-120=960, so the height becomes 960 and the width
      // (int)(960*990/520-40)=1787.
      this.frameWidth = (i - k - k);
      this.frameHeight = (this.frameWidth * designWidth / designHeight);
      int m = j - DisplayUtils.dip2px(paramActivity, 40.0F);
      if (this.frameHeight > m)
      {
        PayLog.log("QihooBiWindow", new Object[] { "mFrameHeight > maxH" });
        this.frameHeight = m;
        this.frameWidth = ((int)(this.frameHeight * ((float) designHeight / landscapeDesignHeight) - 40.0F));
      }
    }
    this.contentLayout = new LinearLayout(paramActivity);
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(this.frameWidth, this.frameHeight);
    // The gravity only centres the frame horizontally, so the top margin centres it vertically by
    // hand. In the landscape example this is (1080-960)/2=60.
    localLayoutParams.topMargin = ((j - this.frameHeight) / 2);
    localLayoutParams.gravity = 1;
    this.contentLayout.setOrientation(1);
    this.contentLayout.setLayoutParams(localLayoutParams);
    PayResources.getInstance(paramActivity).setBackground(this.contentLayout, -1073741622);
    this.contentLayout.addView(createTitleBar(paramActivity));
    return this.contentLayout;
  }
  
  /**
   * Builds a 45dp bar with a centred title and a 40dp back area, vertically centred at the left.
   * The back icon starts as GONE, so the area takes clicks but shows nothing.
   */
  private View createTitleBar(Activity paramActivity)
  {
    RelativeLayout localRelativeLayout = new RelativeLayout(paramActivity);
    localRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(paramActivity, 45.0F)));
    PayResources.getInstance(paramActivity).setBackground(localRelativeLayout, -1073741591);
    TextView localTextView = new TextView(paramActivity);
    RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams1.addRule(13, -1);
    localTextView.setLayoutParams(localLayoutParams1);
    localTextView.setTextSize(1, DisplayUtils.scaleFontSize(paramActivity, 16.0F));
    localTextView.setTextColor(-13421773);
    localTextView.setText("360币充值");
    localRelativeLayout.addView(localTextView);
    this.backArea = new LinearLayout(paramActivity);
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(paramActivity, 40.0F), DisplayUtils.dip2px(paramActivity, 40.0F));
    localLayoutParams2.addRule(15, -1);
    this.backArea.setPadding(DisplayUtils.dip2px(paramActivity, 10.0F), 0, 0, 0);
    this.backArea.setGravity(16);
    localRelativeLayout.addView(this.backArea);
    this.backArea.setLayoutParams(localLayoutParams2);
    this.backArea.setOnClickListener(this.closeClickListener);
    this.backIcon = new ImageView(paramActivity);
    this.backIcon.setVisibility(8);
    this.backIcon.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dip2px(paramActivity, 12.0F), DisplayUtils.dip2px(paramActivity, 16.0F)));
    PayResources.getInstance(paramActivity).setStateBackground(this.backIcon, 1073741888, 1073741889, 1073741889);
    this.backArea.addView(this.backIcon);
    return localRelativeLayout;
  }
  
  /**
   * Call this after layout has given the view its size. The frame is built first because
   * addChargeHeader adds into contentLayout.
   */
  public void initViews()
  {
    buildLayout(this.activity);
    addChargeHeader(this.activity);
  }
  
  @Override
  public void onWindowFocusChanged(boolean paramBoolean)
  {
    super.onWindowFocusChanged(paramBoolean);
  }
  
  /**
   * Forwards an activity result to the charge header. Results that arrive before initViews are
   * dropped, because the header is still null then.
   */
  public void setOnresult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    if (this.chargeHeader != null) {
      this.chargeHeader.setOnresult(paramInt1, paramInt2, paramIntent);
    }
  }
  
  public void showExitDialog()
  {
    // The dialog follows the activity's current orientation.
    PayDialog localPayDialog = new PayDialog(this.activity);
    localPayDialog.setScreenOrientation(this.activity.getResources().getConfiguration().orientation);
    localPayDialog.setNegativeButton("确认退出", new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        // Exit path: the header's countdown is stopped first, so it no longer runs once the window
        // is leaving.
        if (QihooBiWindow.this.chargeHeader != null) {
          QihooBiWindow.this.chargeHeader.cancelCountdown();
        }
        // Report the cancelled payment to the waiting caller
        if (PayOrderBuilder.OrderBuilder.getCurrent() != null)
        {
          PayOrderBuilder.OrderBuilder.clear();
          // A missing callback_id extra reads as 0. If no callback is stored under the id, the
          // result is not delivered, but the order has already been cleared.
          IDispatcherCallback localIDispatcherCallback = CallbackIdStore.get(QihooBiWindow.this.intent.getLongExtra("callback_id", 0L));
          if (localIDispatcherCallback != null) {
            localIDispatcherCallback.onFinished(AppInstallChecker.buildResult(-1));
          }
        }
        if ((QihooBiWindow.this.activity != null) && (!QihooBiWindow.this.activity.isFinishing())) {
          QihooBiWindow.this.activity.finish();
        }
      }
    }, new int[0]);
    // The continue button's handler is empty, so choosing it leaves the window as it is.
    localPayDialog.setPositiveButton("继续充值", new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView) {}
    }, new int[0]);
    localPayDialog.setMessage("充值未完成，您确认退出充值吗？", 17, new FrameLayout.LayoutParams(DisplayUtils.dip2px(this.activity, 280.0F), -2));
    localPayDialog.setDialogBackground(-1073741706);
    localPayDialog.setShowTitle(false);
    localPayDialog.setCancelable(true);
    localPayDialog.setCanceledOnTouchOutside(true);
    localPayDialog.show();
    // If the dialog reports shouldFinish once shown, the window closes straight away. The
    // countdown is stopped first, as on the exit path, and no cancelled result is sent.
    if ((localPayDialog.shouldFinish()) && (this.activity != null) && (!this.activity.isFinishing()))
    {
      if (this.chargeHeader != null) {
        this.chargeHeader.cancelCountdown();
      }
      this.activity.finish();
    }
  }
}
