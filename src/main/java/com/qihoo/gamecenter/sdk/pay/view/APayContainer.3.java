package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.download.DownloadManager;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayManager;
import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayScrollView;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.model.OrderResponse;
import com.qihoo.gamecenter.sdk.pay.page.ForgetPwdPage;
import com.qihoo.gamecenter.sdk.pay.res.PayResHelper;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelLoader;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class APayContainer extends LinearLayout implements View.OnClickListener, PayCallback {

  public static String couponNo = "coupon_no";
  public static String couponHasSelect = "coupon_has_select";
  private class TipView {
    private FrameLayout container;
    private TextView label;
    private TipView(Context context) {
      this.container = new FrameLayout(context);
      this.label = new TextView(context);
      this.label.setTextColor(-1);
      this.label.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
      this.label.setTextSize(1, DisplayUtils.scaleTextSize(context, 15.0F));
      this.label.setGravity(16);
      APayContainer.this.resources.applyBackground(this.label, -1073741775);
      this.container.addView(this.label, new FrameLayout.LayoutParams(-2, -2));
    }

    private void detach() {
      // Padding is cleared on every detach, so a caller that padded the container must pad it
      // again before the next showTip.
      container.setPadding(0, 0, 0, 0);
      ViewParent localViewParent = container.getParent();
      if ((localViewParent instanceof ViewGroup)) {
        ((ViewGroup)localViewParent).removeView(this.container);
      }
    }

    private void showTip(String tips, ViewGroup viewGroup) {
      label.setText(tips);
      ViewParent viewParent = container.getParent();
      // A View can have only one parent, and addView throws if the label container is still
      // attached. So it is detached from its old parent first.
      if ((viewParent instanceof ViewGroup)) {
        ((ViewGroup)viewParent).removeView(container);
      }
      viewGroup.addView(container);
    }
  }

  public interface ListCallback {
    void onResult(List list);
  }

  private int daikouPercent;
  private PayAmountSelectorGrid amountGrid = null;
  protected boolean amountEditable = true;
  protected int payType;
  protected Intent payIntent;
  protected ArrayList channelList;
  protected PayResources resources;
  protected Activity activity;
  protected String couponId;
  protected String couponAmount2;
  protected PayChannel payChannel;
  DisplayMetrics displayMetrics;
  private PwdPayDialog pwdPayDialog;
  private int coverType;
  private boolean aliPaySignAgreed;
  protected String logTag = "APayContainer";
  protected boolean busy = false;
  private boolean aliSigned;
  private String aliSignNo;
  private boolean alipayTipsEnabled;
  private boolean alipayAvailable;
  private LinearLayout signLayout;
  private LinearLayout contentLayout;
  private LinearLayout bankInfoLayout;
  private LinearLayout submitRow;
  private PayCardDetailInputor cardDetailInputor;
  private PayCardInfoInputor cardInfoInputor;
  private PayCardInfoInputor jcardInputor;
  private ActionCallback inputCallback;
  private String couponCode;
  private List couponList;
  private boolean canAutoSign;
  private boolean alipayConfirmed;
  private OrderResponse.OrderResult orderCallback;
  private ImageView adImageView;
  private Drawable adDrawable;
  boolean pending;

  // Value of the ZFB_DAIKOU channel divided by 100, or 60 when that channel is absent.
  private int daikouPercent(List list) {
    int percent = 60;
    // The list must not be null. An empty list leaves the default of 60.
    for(PayChannel channel:(List<PayChannel>)list) {
      if (channel.getChannelCode().equalsIgnoreCase("ZFB_DAIKOU")) {
        // Integer division drops the remainder, so a rate of 6000 gives 60 and a rate of 150 gives
        // 1. Only the first ZFB_DAIKOU match counts, compared without regard to case.
        percent = channel.getRate()/100;
        break;
      }
    }
    return percent;
  }

  private Intent applySigningExtras(Intent intent) {
    if (aliPaySignAgreed) {
      // This mutates and returns the same Intent. Nothing is added unless the signing agreement is
      // set. is_sign_pay is "1" only when a non-empty sign_url extra is present.
      setSigning(true);
      intent.putExtra("daikou_is_choosed", aliPaySignAgreed);
      intent.putExtra("is_sign_pay", TextUtils.isEmpty(intent.getStringExtra("sign_url"))?"0":"1");
    }
    return intent;
  }

  private final LinearLayout createTipRow(ViewGroup container, int margin) {
    LinearLayout.LayoutParams params = createLayoutParams(new int[]{-1});
    params.topMargin = margin;
    params.bottomMargin = margin;
    LinearLayout outerContainer = new LinearLayout(activity);
    outerContainer.setLayoutParams(params);
    // The row and its first text start GONE. Only the underlined link is visible by default, and
    // it opens the recharge info.
    outerContainer.setVisibility(View.GONE);
    outerContainer.setOrientation(1);
    outerContainer.setGravity(5);
    container.addView(outerContainer);

    LinearLayout.LayoutParams paramsFillMatch = createLayoutParams(new int[]{-1});
    TextView textView = new TextView(activity);
    textView.setLayoutParams(paramsFillMatch);
    textView.setTextColor(-10066330);
    textView.setTextSize(1, DisplayUtils.scaleTextSize(activity, 15.0F));
    textView.setVisibility(View.GONE);
    textView.setLineSpacing(DisplayUtils.dipToPx(activity, 4.0F), 1.0F);
    outerContainer.addView(textView);

    LinearLayout.LayoutParams paramsWrap = createLayoutParams(new int[0]);
    paramsWrap.topMargin = (DisplayUtils.dipToPx(activity, 4.0F));
    TextView tipTextView = new TextView(activity);
    tipTextView.getPaint().setUnderlineText(true);
    tipTextView.setLayoutParams(paramsWrap);
    // enabled and not pressed / enabled and pressed
    tipTextView.setTextColor(new ColorStateList(new int[][] { {16842910, -16842919}, {16842910, 16842919}}, new int[] { -16750900, -10066330 }));
    tipTextView.setGravity(5);
    tipTextView.setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
        APayContainer.this.showRechargeInfo();
      }
    });
    tipTextView.setTextSize(1, DisplayUtils.scaleTextSize(activity, 15.0F));
    outerContainer.addView(tipTextView);

    return outerContainer;
  }

  private final LinearLayout createCheckRow(ViewGroup container, int margin, boolean flag) {
    LinearLayout.LayoutParams paramsFillMatch = createLayoutParams(new int[]{-1});
    LinearLayout checkLayout = new LinearLayout(activity);
    checkLayout.setLayoutParams(paramsFillMatch);
    checkLayout.setBackgroundColor(-1);
    checkLayout.setVisibility(View.GONE);
    checkLayout.setOrientation(0);
    // Every channel except zfb gets a 1 px bottom padding.
    checkLayout.setPadding(0, 0, 0, flag ? 1 : 0);
    container.addView(checkLayout);

    LinearLayout.LayoutParams paramsWrapFill = createLayoutParams(new int[]{-2, -1});
    LinearLayout checkInnerLayout = new LinearLayout(activity);
    checkInnerLayout.setLayoutParams(paramsWrapFill);
    checkInnerLayout.setBackgroundColor(-1);
    checkInnerLayout.setOrientation(0);
    checkLayout.addView(checkInnerLayout);

    LinearLayout.LayoutParams checkBoxParams = createLayoutParams(new int[] { DisplayUtils.dipToPx(activity, 15.0F), DisplayUtils.dipToPx(activity, 15.0F) });
    checkBoxParams.rightMargin = DisplayUtils.dipToPx(activity, 4.0F);
    checkBoxParams.topMargin = DisplayUtils.dipToPx(activity, 3.0F);
    ImageCheckBox checkBox = new ImageCheckBox(activity);
    // The check box starts unchecked and hidden, and the whole row starts GONE. Callers must
    // reveal what they need.
    checkBox.setChecked(false);
    checkBox.setLayoutParams(checkBoxParams);
    checkBox.setVisibility(View.GONE);
    checkInnerLayout.addView(checkBox);

    LinearLayout.LayoutParams paramsWrap = createLayoutParams(new int[]{-2});
    TextView textView = PayResHelper.createTextView(activity, paramsWrap);
    textView.setLayoutParams(paramsWrap);
    textView.setSingleLine();
    // The margin becomes the label's bottom padding, not a layout margin.
    textView.setPadding(0, 0, 0, margin);
    checkInnerLayout.addView(textView);

    LinearLayout.LayoutParams imageParams = createLayoutParams(new int[] {
        DisplayUtils.dipToPx(activity, 16.0F), DisplayUtils.dipToPx(activity, 16.0F) });
    imageParams.leftMargin = DisplayUtils.dipToPx(activity, 6.0F);
    imageParams.topMargin = DisplayUtils.dipToPx(activity, 3.0F);
    ImageView imageView = new ImageView(activity);
    imageView.setLayoutParams(imageParams);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    resources.applySkin(imageView, 1073741921, 1073741922, 1073741922);
    checkInnerLayout.addView(imageView);
    imageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        APayContainer.this.showRechargeInfo();
      }
    });

    return checkLayout;
  }

  private void initPay(Activity activity, Intent intent) {
    this.payIntent = intent;
    this.activity = activity;
    // payType is 65282 in portrait and 65281 otherwise. It also themes the dialogs and inputors.
    this.payType = (this.isPortrait() ? 65282 : 65281);
    this.coverType = -1;
    this.displayMetrics = new DisplayMetrics();
    ((WindowManager) this.activity.getSystemService("window")).getDefaultDisplay().getMetrics(this.displayMetrics);

    this.couponList = PayChannelLoader.load(activity, intent);
    // The percent is computed from the loaded channel list before any Alipay flag is derived.
    daikouPercent = daikouPercent(couponList);
    alipayAvailable = hasAlipayChannel(this.couponList);
    // The install check runs whether or not an Alipay channel exists.
    alipayConfirmed = AppInstallChecker.isInstalled(this.activity, "com.eg.android.AlipayGphone");
    // alipayTipsEnabled and canAutoSign are set only on this path. Otherwise they keep their
    // earlier values, which are false on a fresh instance.
    if(alipayAvailable) {
      alipayTipsEnabled = hasDaikouChannel(this.couponList);
      if(alipayTipsEnabled) {
        // A missing preference reads as an empty string.
        this.couponCode = PrefsUtils.getString(this.activity, "no_pwd_pay_array", "", "Pay_config");
        canAutoSign = isDaikouArray(this.couponCode);
      }
    }
  }

  private void requestPay(final Activity activity, final Intent intent, final ListCallback callback) {
    AmountUtils.fetch(activity, intent, callback);
  }

  private final void addSubmitButton(ViewGroup container) {
    // The submit row goes above the card detail input. Both must already exist, so
    // initBankCardViews has to run before this.
    container.addView(this.submitRow);
    container.addView(this.cardDetailInputor);
    this.cardDetailInputor.requestFocus();
    this.cardDetailInputor.resetAgree();
  }

  private final void addCardInput(ViewGroup container, PayChannel payChannel) {
    // The inputor is created once and reused. On reuse it must not still be attached to an earlier
    // container, since addView rejects a child that has a parent.
    if (this.cardInfoInputor == null) {
      this.cardInfoInputor = new PayCardInfoInputor(this.activity, true);
      this.cardInfoInputor.onStateChanged(this.payType);
      this.cardInfoInputor.setEventListener(new ActionCallback() {
        public void onAction(int type, final View view, Object... vargs) {
          // Only event 65291 is forwarded to onClick. Other event types are dropped.
          if (type == 65291) {
            APayContainer.this.onClick(view);
          }
        }
      });
    }
    // The price row is added first, so it sits above the card input at a height of 45 dp.
    addPriceRow(container, createLayoutParams(new int[]{-1, DisplayUtils.dipToPx(this.activity, 45.0F)}), payChannel);
    container.addView(this.cardInfoInputor, createLayoutParams(new int[]{-1}));
    this.cardInfoInputor.requestFocus();
  }

  private void startPay(PayChannel channel, int payAmount) {
    // The channel is recorded before the pay request starts.
    recordPayChannel(payAmount);
    PayManager.INSTANCE.pay(this, this.activity, this.payIntent, channel, null, new PayManager.PayListener() {
      @Override
      public void onStart() {
        LoadingDialog.INSTANCE.show(APayContainer.this.activity, StringResources.getString(StringResources.StringKey.pay_on_going));
      }

      @Override
      public void onResult(PayManager.PayStatus status, String title, String message) {
        LoadingDialog.INSTANCE.dismiss();
        APayContainer.this.handlePayResponse(status, title, message);
      }

      @Override
      public void onOrderResult(PayManager.PayStatus status, String title, String message, OrderResponse.OrderResult result) {
        LoadingDialog.INSTANCE.dismiss();
        // The result is stored before handlePayResponse runs, so the handler can read
        // orderCallback.
        APayContainer.this.orderCallback = result;
        APayContainer.this.handlePayResponse(status, title, message);
      }

      @Override
      public void onAliSign(String signNo, boolean success, String message) {
        // A failed signing keeps the loading dialog up with the message. aliSigned becomes true in
        // both cases.
        if (success) {
          LoadingDialog.INSTANCE.dismiss();
        } else {
          LoadingDialog.INSTANCE.show(APayContainer.this.activity, message);
        }
        APayContainer.this.aliSigned = true;
        APayContainer.this.aliSignNo = signNo;
      }

      @Override
      public void onStatus(boolean visible, String info) {
        // visible == true dismisses the loading dialog. false shows it with the info text.
        if(visible) {
          LoadingDialog.INSTANCE.dismiss();
        } else {
          LoadingDialog.INSTANCE.show(APayContainer.this.activity, info);
        }
      }
    });
  }

  private final void showPayFailDialog(CharSequence errMsg, OrderResponse.OrderResult orderResult) {
    // The error tip is appended with a full-width full stop only when it is non-empty.
    if ((orderResult != null) && (!TextUtils.isEmpty(orderResult.getErrorTip()))) {
      errMsg = errMsg + "。" + orderResult.getErrorTip();
    }

    final PayDialog dialog = new PayDialog(this.activity);
    dialog.setTheme(this.payType);
    dialog.setTitle("支付失败");
    dialog.setRightButton("确定", new View.OnClickListener() {
      public void onClick(View v) {
        APayContainer.this.finishWithResult();
        APayContainer.this.activity.finish();
      }
    }, -1073741670, -1073741668);
    // The dialog cannot be cancelled or closed by an outside touch, so the confirm button is the
    // only exit. That button finishes with a result and then ends the activity.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setTitleColor(-1073741706);
    View contentView = (orderResult != null) && (!TextUtils.isEmpty(orderResult.getErrorLink())) ? dialog.buildContentViewWithLink(errMsg, Gravity.CENTER, orderResult.getErrorLink()) : dialog.buildContentView(errMsg, Gravity.CENTER);
    dialog.setContentView(contentView, DisplayUtils.dipToPx(this.activity, 300.0F), -2);
    dialog.show();

    // shouldFinish is checked only after show().
    if (dialog.shouldFinish()) {
      finishOnException();
    }
  }

  private void showExitDialog(final Runnable action) {
    PayDialog dialog = new PayDialog(this.activity);
    dialog.setTheme(this.payType);
    dialog.setLeftButton("确认退出", new View.OnClickListener() {
      public void onClick(View v) {
        APayContainer.this.finishWithResult();
        APayContainer.this.activity.finish();
      }
    }, new int[]{-1073741738, -1073741737});
    dialog.setRightButton("继续支付", new View.OnClickListener() {
      public void onClick(View v) {
        // With a null action, the continue button runs nothing here.
        if (action != null) {
          action.run();
        }
      }
    }, -1073741736, -1073741735);
    dialog.setContentView(dialog.buildContentView("支付尚未完成，是否结束支付？", Gravity.CENTER), DisplayUtils.dipToPx(this.activity, 300.0F), -2);
    dialog.setCloseVisible(false);
    dialog.setTitleColor(-1073741706);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    if (dialog.shouldFinish()) {
      finishOnException();
    }
  }

  private void showPwdErrorDialog(String errMsg, final Runnable action, final boolean cancelable) {
    final PayDialog dialog;
    if (DisplayUtils.shouldReportStat(this.activity)) {
      QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error", null);
    }

    String leftText = cancelable ? "取消" : "重试";
    dialog = new PayDialog(this.activity);
    dialog.setTheme(this.payType);
    dialog.setTitleColor(-1073741706);
    dialog.setLeftButton(leftText, new View.OnClickListener() {
      public void onClick(View v) {
        if (APayContainer.this.pwdPayDialog != null) {
          APayContainer.this.pwdPayDialog.dismiss();
        }
        // The action runs only for a non-cancelable dialog with a non-null action. Every other
        // combination resets coverType and ends the activity.
        if ((!cancelable) && (action != null)) {
          action.run();
        } else {
          APayContainer.this.coverType = -1;
          APayContainer.this.finishWithResult();
          APayContainer.this.activity.finish();
        }
      }
    }, new int[]{-1073741738, -1073741737});
    dialog.setRightButton("忘记密码", new View.OnClickListener() {
      public void onClick(View v) {
        if (!NetworkUtils.isConnected(APayContainer.this.activity)) {
          ToastUtils.show(APayContainer.this.activity, "网络环境不通");
          // Without a network, the dialog is kept from dismissing so the user can retry.
          dialog.setDismissable(false);
          return;
        }

        if (DisplayUtils.shouldReportStat(APayContainer.this.activity)) {
          QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error_forget_click", null);
        }

        ForgetPwdPage page = new ForgetPwdPage(APayContainer.this.activity);
        page.setActionCallback(new ActionCallback() {
          public void onAction(int type, View view, Object... vargs) {
            // inputCallback must be set before the forgotten-password page reports back. The event
            // is 65316 with a null first argument and an empty string.
            APayContainer.this.inputCallback.onAction(65316, null, new Object[]{null, ""});
          }
        });
        page.show(true);
      }
    }, -1073741736, -1073741735);
    dialog.setContentView(dialog.buildContentView(errMsg, Gravity.CENTER), DisplayUtils.dipToPx(this.activity, 300.0F), -2);
    dialog.setCloseVisible(false);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    if (dialog.shouldFinish()) {
      finishOnException();
    }
  }

  private void loadAdPicture(String url, final String savePath) {
    if (!TextUtils.isEmpty(url)) {
      PayLog.info(logTag, "ad picture Path: ", savePath);
      final DownloadManager downloader = DownloadManager.getInstance(activity);
      new AsyncTask() {
        protected String downloadPicture(String[] params) {
          String url = DisplayUtils.getParam(0, params);
          String path = DisplayUtils.getParam(1, params);
          if ((!TextUtils.isEmpty(url))&&(!TextUtils.isEmpty(path))) {
            return downloader.download(url, path);
          }
          return "Url or savePath is null";
        }

        protected void onDownloaded(String result) {
          PayLog.info(APayContainer.this.logTag, "下载图片完成");
          // The download result string is ignored. The picture is always decoded from savePath, so
          // a failed download leaves whatever that file holds.
          adDrawable = Drawable.createFromPath(savePath);
          adImageView.setImageDrawable(adDrawable);
          // The banner is shown only for the 360bi channel. payChannel must already be set when
          // the download finishes.
          if ("360bi".equalsIgnoreCase(APayContainer.this.payChannel.getChannelCode())) {
            adImageView.setVisibility(View.VISIBLE);
          }
        }

        @Override
        protected Object doInBackground(Object[] params) {
          return downloadPicture((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
          onDownloaded((String) result);
        }
      }.execute(new String[]{url, savePath});
    }
  }

  private View createChannelView(final PayChannel channel) {
    LinearLayout outerContainer = new LinearLayout(activity);
    outerContainer.setOrientation(1);
    outerContainer.setLayoutParams(createLayoutParams(new int[]{-1}));

    LinearLayout.LayoutParams scrollParams = createLayoutParams(new int[]{-1});
    scrollParams.weight = 1.0F;
    PayScrollView scrollView = new PayScrollView(this.activity);
    scrollView.setBackgroundColor(-723724);
    scrollView.setLayoutParams(scrollParams);
    outerContainer.addView(scrollView);

    FrameLayout frameContainer = new FrameLayout(this.activity);
    frameContainer.setBackgroundColor(-2236963);
    scrollView.addView(frameContainer, new ViewGroup.LayoutParams(-1, -1));
    // The 1 px bottom padding lets the frame's darker background show as a line under the white
    // content.
    frameContainer.setPadding(0, 0, 0, 1);

    int padding = DisplayUtils.dipToPx(this.activity, 10.0F);
    LinearLayout contentLayout = new LinearLayout(this.activity);
    contentLayout.setBackgroundColor(-1);
    contentLayout.setOrientation(1);
    // Padding is applied on the left and top only, so the inner views reach the right edge.
    contentLayout.setPadding(padding, padding, 0, 0);
    frameContainer.addView(contentLayout, new ViewGroup.LayoutParams(-1, -2));

    String payTypeName = channel.getChannelCode();
    boolean en = !"zfb".equalsIgnoreCase(payTypeName);
    this.signLayout = createCheckRow(contentLayout, padding, en);
    this.contentLayout = new LinearLayout(this.activity);
    this.contentLayout.setOrientation(1);
    contentLayout.addView(this.contentLayout, new ViewGroup.LayoutParams(-1, -2));

    // Codes are compared without regard to case. zfb adds no input views, and unknown codes add
    // none either.
    if ("BANK_QUICKPAY".equalsIgnoreCase(payTypeName)) {
      this.initBankCardViews();
      this.loadBoundCards();
      this.setupPayTypeView();
      this.addSubmitButton((ViewGroup) this.contentLayout);
    }
    else if("zfb".equalsIgnoreCase(payTypeName)) {}
    else if ("MOBILE_CARD".equalsIgnoreCase(payTypeName)) {
      this.addCardInput(this.contentLayout, channel);
    }
    else if ("JCARD".equalsIgnoreCase(payTypeName)) {
      this.addJcardInput(this.contentLayout);
    }

    // The tip row is added after the channel-specific inputs, so it sits below them.
    final LinearLayout tipRow = createTipRow(this.contentLayout, padding);
    if ("zfb".equalsIgnoreCase(payTypeName)) {
      updateAlipayTips(this.signLayout);
    }
    if ("MOBILE_WEIXIN".equalsIgnoreCase(payTypeName)) {
      setTipText(this.signLayout, new String[]{channel.getTip()});
    } else if ("MOBILE_CARD".equalsIgnoreCase(payTypeName)) {
      setTipText(this.signLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_mobile_card_tips)});
      fillRow(tipRow, channel.getTip());
    }

    final String adUrl = payIntent.getStringExtra("ad_url");
    String adPic = payIntent.getStringExtra("ad_pic");
    LinearLayout.LayoutParams adParams = null;
    // Only payType 65281 gets the self-measuring banner, which matches the parent width. Every
    // other payType gets a fixed 350 dp wide box.
    if (payType == 65281) {
      adParams = new LinearLayout.LayoutParams(-1, -2);
      adImageView = new QihooBiChargeTipImageView(activity);
      adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    } else {
      final int width = DisplayUtils.dipToPx(activity, 350.0F);
      // This keeps the same 481:78 ratio as QihooBiChargeTipImageView, using integer division. For
      // example, a 700 px width gives 54600 / 481 = 113 px.
      final int height = width * 78 / 481;
      adParams = new LinearLayout.LayoutParams(width, height);
      adImageView = new ImageView(activity);
    }
    adParams.topMargin = padding;
    adParams.leftMargin = padding;
    adParams.rightMargin = padding;
    adParams.bottomMargin = padding;
    adImageView.setVisibility(View.GONE);
    adImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // A click does nothing when no ad_url extra was supplied.
        if (!TextUtils.isEmpty(adUrl)) {
          QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
          APayContainer.this.openDetailPage(adUrl);
        }
      }
    });
    if (!TextUtils.isEmpty(adPic)) {
      // The picture is cached under the MD5 of its URL.
      String adPicPath = activity.getCacheDir() + "/" + Md5Util.md5(adPic);
      // A cached file is reused without checking whether the picture behind the URL has changed.
      if (!new File(adPicPath).exists()) {
        loadAdPicture(adPic, adPicPath);
      } else {
        PayLog.info(logTag, "act_pic is exists");
        adDrawable = Drawable.createFromPath(adPicPath);
        adImageView.setImageDrawable(adDrawable);
      }
    }
    // The banner is always added last, even while it is hidden and empty.
    this.contentLayout.addView(adImageView, adParams);

    return outerContainer;
  }

  private final void addJcardInput(ViewGroup container) {
    if (this.jcardInputor == null) {
      this.jcardInputor = new PayCardInfoInputor(this.activity, false);
      this.jcardInputor.onStateChanged(this.payType);
      this.jcardInputor.setEventListener(new ActionCallback() {
        public void onAction(int type, final View view, Object... vargs) {
          if (type == 65291) {
            APayContainer.this.onClick(view);
          }
        }
      });
    }
    container.addView(this.jcardInputor, createLayoutParams(new int[]{-1}));
    this.jcardInputor.requestFocus();
  }

  // Banner image whose height follows its width in a 481:78 ratio.
  public class QihooBiChargeTipImageView extends ImageView {

    public QihooBiChargeTipImageView(Context context) {
      super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The width spec passes through unchanged, while the height is forced EXACTLY to 78/481 of
      // the width. For example, a 962 px width gives a 156 px height.
      super.onMeasure(
          widthMeasureSpec,
          MeasureSpec.makeMeasureSpec(
              78 * MeasureSpec.getSize(widthMeasureSpec) / 481,
              MeasureSpec.EXACTLY));
    }
  }

}
