/*
 * Shows the phone-binding page: a loading message first, then, once the bind info query succeeds,
 * either the bound number or the start of a phone bind through QcoinUtil. SmsReceiver handles the
 * bind-result broadcast, toasting the state and, on most outcomes, unregistering itself and
 * finishing the activity. At most one receiver is held at a time, and it is released when a final
 * result arrives or when the view detaches from a finishing activity. A failed query turns the
 * loading text into a tap-to-retry button.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.zentero.qcoinpay.QcoinUtil;

public class BindPhoneContentView extends FrameLayout
{
  private AccountNameView accountNameView;
  private Activity activity;
  private LinearLayout contentLayout;
  private Intent intent;
  private boolean landscapeMode;
  private LinearLayout loadingLayout;
  private TextView loadingText;
  private boolean loadFailed = false;
  private TextView phoneNumberText;
  private LinearLayout rootLayout;
  private ScrollView scrollView;
  private SmsReceiver smsReceiver;
  private PayResources styleHelper;

  /**
   * Fields must be set before initViews, which builds every view with this.activity. The
   * screen_orientation extra selects the wider landscape padding and defaults to true when absent.
   */
  public BindPhoneContentView(Activity activity, Intent intent)
  {
    this(activity);
    this.intent = intent;
    this.activity = activity;
    this.styleHelper = PayResources.getInstance(this.activity);
    this.landscapeMode = intent.getBooleanExtra("screen_orientation", true);
    SdkConfig.refresh();
    initViews();
    initLoading();
    loadData();
  }

  private BindPhoneContentView(Context context)
  {
    super(context);
  }

  private void initViews()
  {
    // The root column holds the account header and then either the loading layout or the scroll
    // view; the scroll view is built here but only added by showContent.
    this.rootLayout = new LinearLayout(this.activity);
    this.rootLayout.setOrientation(1);
    this.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    addView(this.rootLayout);
    int verticalPadding;
    int horizontalPadding;
    if (this.landscapeMode)
    {
      verticalPadding = DisplayUtils.dpToPx(this.activity, 15.0F);
      horizontalPadding = DisplayUtils.dpToPx(this.activity, 80.0F);
    }
    else
    {
      horizontalPadding = DisplayUtils.dpToPx(this.activity, 20.0F);
      verticalPadding = horizontalPadding;
    }
    this.accountNameView = new AccountNameView(this.activity);
    this.accountNameView.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.activity, 40.0F)));
    this.accountNameView.setPadding(horizontalPadding, 0, 0, 0);
    this.rootLayout.addView(this.accountNameView);
    this.scrollView = new ScrollView(this.activity);
    this.scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    this.contentLayout = new LinearLayout(this.activity);
    this.contentLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
    this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    this.contentLayout.setOrientation(1);
    this.scrollView.addView(this.contentLayout);
  }

  /**
   * Registers a receiver for the action made of the package name plus the suffix, only if none is
   * held. From API 33 it is registered as not exported, so broadcasts from other apps do not reach
   * it. If registration throws, the field is reset to null so a later call can try again.
   */
  private void registerSmsReceiver(String actionSuffix)
  {
    if (this.smsReceiver == null)
    {
      try
      {
        IntentFilter filter = new IntentFilter(this.activity.getPackageName() + actionSuffix);
        this.smsReceiver = new SmsReceiver();
        if (Build.VERSION.SDK_INT >= 33)
          this.activity.registerReceiver(this.smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
          this.activity.registerReceiver(this.smsReceiver, filter);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        this.smsReceiver = null;
      }
    }
  }

  /**
   * Shows the bound number when the config reports a phone, and otherwise listens for the bind
   * result and starts the bind flow. The same "mg_is_caller" suffix names the receiver's action
   * and is passed to the bind call. bindArgs must hold at least two entries.
   */
  final void bindPhone()
  {
    if (SdkConfig.isPhoneBound())
    {
      showBindPhoneTips();
    }
    else
    {
      registerSmsReceiver("mg_is_caller");
      String[] bindArgs = SdkConfig.getBindArgs();
      // both values carry a two-character prefix that is cut off
      String first;
      if ((!TextUtils.isEmpty(bindArgs[0])) && (bindArgs[0].length() > 2))
        first = bindArgs[0].substring(2);
      else
        first = null;
      String second = (!TextUtils.isEmpty(bindArgs[1])) && (bindArgs[1].length() > 2) ? bindArgs[1].substring(2) : null;
      // Runs only when both trimmed values are non-empty: "ab12" gives "12", while a value of two
      // characters or fewer becomes null and the bind call is skipped, leaving the receiver
      // registered.
      if ((!TextUtils.isEmpty(first)) && (!TextUtils.isEmpty(second)))
        QcoinUtil.bindPhoneNunmber(this.activity, SdkConfig.getToken(), first, second, "mg_is_caller", "为了保障支付安全，请绑定手机号，出现支付风险时，用于接收验证短信", "绑定手机号需要短信确认，验证码已下发至", null);
    }
  }

  /**
   * The field is cleared only when unregistering succeeds; if it throws, the reference stays set.
   */
  private void unregisterSmsReceiver()
  {
    if (this.smsReceiver != null)
    {
      try
      {
        this.activity.unregisterReceiver(this.smsReceiver);
        this.smsReceiver = null;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // The settings menu detaches this view when it switches pages and adds it back later, so
    // only a finishing activity releases the receiver.
    if (this.activity.isFinishing())
      unregisterSmsReceiver();
  }

  /**
   * Replaces the content with a tip, then a boxed row holding an icon beside the bound number and
   * a comment line. The box's vertical margin and padding are 15 dp, or 10 dp in landscape. The
   * bound state is read again at the end, and if the config no longer reports a phone the whole
   * content is hidden (GONE).
   */
  private void showBindPhoneTips()
  {
    this.contentLayout.removeAllViews();
    TextView tipsText = new TextView(this.activity);
    tipsText.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 14.7F));
    tipsText.setTextColor(-11776948);
    tipsText.setText(StringResources.get(StringResources.StringKey.bind_phone_tips));
    this.contentLayout.addView(tipsText);
    int margin = DisplayUtils.dpToPx(this.activity, 15.0F);
    if (this.landscapeMode)
      margin = DisplayUtils.dpToPx(this.activity, 10.0F);
    LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(-1, -2);
    boxParams.topMargin = margin;
    RelativeLayout boxLayout = new RelativeLayout(this.activity);
    boxLayout.setLayoutParams(boxParams);
    boxLayout.setGravity(16);
    this.styleHelper.applyBackground(boxLayout, -1073741630);
    boxLayout.setPadding(DisplayUtils.dpToPx(this.activity, 7.0F), margin, DisplayUtils.dpToPx(this.activity, 7.0F), margin);
    this.contentLayout.addView(boxLayout);
    RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(-1, -2);
    // Rule 9 with -1 aligns the row to the parent's left edge.
    rowParams.addRule(9, -1);
    rowParams.topMargin = DisplayUtils.dpToPx(this.activity, 7.0F);
    LinearLayout rowLayout = new LinearLayout(this.activity);
    rowLayout.setLayoutParams(rowParams);
    rowLayout.setGravity(16);
    rowLayout.setOrientation(0);
    boxLayout.addView(rowLayout);
    ImageView iconView = new ImageView(this.activity);
    iconView.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dpToPx(this.activity, 50.0F), DisplayUtils.dpToPx(this.activity, 50.0F)));
    this.styleHelper.applyBackground(iconView, 1073741858);
    rowLayout.addView(iconView);
    LinearLayout textLayout = new LinearLayout(this.activity);
    textLayout.setLayoutParams(rowParams);
    textLayout.setGravity(16);
    textLayout.setOrientation(1);
    rowLayout.addView(textLayout);
    LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(-2, -2);
    phoneParams.bottomMargin = DisplayUtils.dpToPx(this.activity, 8.0F);
    phoneParams.leftMargin = DisplayUtils.dpToPx(this.activity, 10.0F);
    this.phoneNumberText = new TextView(this.activity);
    this.phoneNumberText.setLayoutParams(phoneParams);
    String phoneNumber = SdkConfig.getBoundPhone();
    // An empty number leaves the text view blank.
    if (!TextUtils.isEmpty(phoneNumber))
      this.phoneNumberText.setText(phoneNumber);
    this.phoneNumberText.setTextColor(-11776948);
    this.phoneNumberText.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 14.0F));
    textLayout.addView(this.phoneNumberText);
    LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(-2, -2);
    commentParams.leftMargin = DisplayUtils.dpToPx(this.activity, 10.0F);
    TextView commentText = new TextView(this.activity);
    commentText.setLayoutParams(commentParams);
    commentText.setText(StringResources.get(StringResources.StringKey.bind_phone_comment1));
    commentText.setTextColor(-11776948);
    commentText.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 13.3F));
    textLayout.addView(commentText);
    if (!SdkConfig.isPhoneBound())
      this.contentLayout.setVisibility(8);
    invalidate();
  }

  /**
   * The flag turns the loading text into a retry button for the click handler in initLoading.
   */
  private void showLoadFailed()
  {
    this.loadFailed = true;
    this.loadingText.setText("获取信息失败，请点击刷新");
  }

  private void showContent()
  {
    // Swaps the loading layout for the scroll view in the same root position, below the header.
    this.rootLayout.removeView(this.loadingLayout);
    this.rootLayout.addView(this.scrollView);
  }

  /**
   * Adds a centered loading text to the root below the header; the listener set here is what makes
   * it retry after showLoadFailed.
   */
  private void initLoading()
  {
    this.loadFailed = false;
    this.loadingLayout = new LinearLayout(this.activity);
    this.loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    this.loadingLayout.setGravity(17);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.activity, 35.0F));
    textParams.gravity = 17;
    this.loadingText = new TextView(this.activity);
    this.loadingText.setLayoutParams(textParams);
    this.loadingText.setGravity(17);
    this.loadingText.setText(StringResources.get(StringResources.StringKey.loading_tip));
    this.loadingText.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 14.0F));
    this.loadingText.setTextColor(-11842745);
    this.loadingText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // a tap retries only after loading has failed
        if (BindPhoneContentView.this.loadFailed)
        {
          // Clearing the flag before reloading means further taps do nothing until this attempt
          // fails again.
          BindPhoneContentView.this.loadFailed = false;
          BindPhoneContentView.this.loadingText.setText(StringResources.get(StringResources.StringKey.loading_tip));
          BindPhoneContentView.this.loadData();
        }
      }
    });
    this.loadingLayout.addView(this.loadingText);
    this.rootLayout.addView(this.loadingLayout);
  }

  private void loadData()
  {
    // Queries the bind info with the current token. Success swaps in the content, refreshes the
    // config and then runs bindPhone so it reads the refreshed state; failure only changes the
    // loading text.
    SdkConfig.queryBindInfo(this.activity, SdkConfig.getToken(), new SdkConfig.BindInfoCallback()
    {
      @Override
      public void onFailure()
      {
        BindPhoneContentView.this.showLoadFailed();
      }

      @Override
      public void onSuccess(String response)
      {
        BindPhoneContentView.this.showContent();
        SdkConfig.refresh();
        BindPhoneContentView.this.bindPhone();
      }
    });
  }

  /**
   * Handles the bind result broadcast. A pc_error_code of "1008" adds a re-login toast. bind_state
   * 1700 reports success and notifies the bind result; 1500 only toasts cancellation and keeps the
   * receiver and activity alive; 1600 and 1800 toast and fall through; any other state, zero
   * included, gets no state toast. Every path except 1500 unregisters and finishes the activity.
   */
  private class SmsReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      Bundle extras = intent.getExtras();
      String errorCode = extras.getString("pc_error_code");
      extras.getString("uc_error_code");
      extras.getString("error_msg");
      if ("1008".equals(errorCode))
        ToastUtils.show(context, "用户身份异常, 请重新登录");
      int bindState = extras.getInt("bind_state");
      if (bindState != 0)
      {
        if (bindState == 1700)
        {
          ToastUtils.show(BindPhoneContentView.this.activity, "绑定手机号成功");
          BindPhoneContentView.this.unregisterSmsReceiver();
          AppInstallChecker.notifyBindResult(BindPhoneContentView.this.activity, BindPhoneContentView.this.intent, "phone");
          BindPhoneContentView.this.activity.finish();
          return;
        }
        if (bindState == 1500)
        {
          ToastUtils.show(BindPhoneContentView.this.activity, "绑定手机号取消");
          return;
        }
        if (bindState == 1600)
          ToastUtils.show(BindPhoneContentView.this.activity, "绑定手机号失败");
        else if (bindState == 1800)
          ToastUtils.show(BindPhoneContentView.this.activity, "绑定手机号已存在");
      }
      BindPhoneContentView.this.unregisterSmsReceiver();
      BindPhoneContentView.this.activity.finish();
    }
  }
}
