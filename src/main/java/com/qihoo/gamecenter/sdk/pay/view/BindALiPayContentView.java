/*
 * Shows the Alipay account currently signed for this user and lets the user cancel that signing.
 * The constructor builds an account-name header and a loading text, then starts a sign-status
 * query. On success the loading area is swapped for the bind area, which holds either the masked
 * account row or an empty-state message. Tapping the row opens a confirm dialog that runs an
 * unbind task; on success, stored sign flags are updated and the view redraws as empty. A failed
 * query leaves the loading text in place as a tap-to-retry control.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountNameView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.AlipayUnbindTask;
import com.qihoo.gamecenter.sdk.pay.task.SignQueryTask;

public class BindALiPayContentView extends FrameLayout
{
  /**
   * Holds either the account row or the empty state; it is created in initViews but attached to
   * contentLayout only after a successful query.
   */
  private LinearLayout bindContainer;
  /**
   * Set by showLoadError and checked by the loading text's click listener, so taps retry only
   * after a failure.
   */
  private boolean loadFailed = false;
  private LinearLayout loadingContainer;
  private TextView loadingText;
  private Activity activity;
  /**
   * Source of the orientation flag and of the qihoo_user_id extra that keys the preferences
   * written after unbinding.
   */
  private Intent intent;
  private LinearLayout contentLayout;
  private AccountNameView accountNameView;
  private PayResources resourceHelper;
  /**
   * Holds at most one unbind request; a new confirm cancels any running one, and the callback
   * clears this field when it finishes.
   */
  private AlipayUnbindTask unbindTask;
  /**
   * Empty when no account is signed; after a successful query it holds the masked text, which the
   * row shows and the unbind task receives.
   */
  private String alipayAccount;
  /**
   * Read from the screen_orientation extra, defaulting to true; it selects the paddings in
   * initViews and the row margin in showBoundAccount.
   */
  private boolean portrait;

  private BindALiPayContentView(Context context)
  {
    super(context);
  }

  /**
   * Order matters: portrait and resources must be set before initViews reads them, and initViews
   * must create contentLayout before initLoadingView adds to it; the query runs last so its
   * callback finds the views built.
   */
  public BindALiPayContentView(Activity activity, Intent intent)
  {
    this(activity);
    this.intent = intent;
    this.activity = activity;
    this.resourceHelper = PayResources.getInstance(activity);
    this.portrait = intent.getBooleanExtra("screen_orientation", true);
    SdkConfig.init();
    initViews();
    initLoadingView();
    querySignStatus();
  }

  /**
   * Redraws bindContainer from alipayAccount: a non-empty value goes to showBoundAccount;
   * otherwise old children are removed and a centred icon and message are added.
   */
  private void refreshAccountView()
  {
    if (!TextUtils.isEmpty(this.alipayAccount))
    {
      showBoundAccount();
      return;
    }
    this.bindContainer.removeAllViews();
    // Fills the remaining height through weight 1, and gravity 16 (center vertical) centres the
    // empty state within it.
    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -1);
    containerParams.weight = 1.0F;
    LinearLayout container = new LinearLayout(this.activity);
    containerParams.gravity = 16;
    container.setGravity(16);
    container.setLayoutParams(containerParams);
    this.bindContainer.addView(container);
    LinearLayout emptyLayout = new LinearLayout(this.activity);
    emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    emptyLayout.setGravity(17);
    emptyLayout.setOrientation(1);
    container.addView(emptyLayout);
    ImageView emptyIcon = new ImageView(this.activity);
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(this.activity, 90.0F), DisplayUtils.dipToPx(this.activity, 90.0F));
    iconParams.bottomMargin = DisplayUtils.dipToPx(this.activity, 4.0F);
    emptyIcon.setLayoutParams(iconParams);
    this.resourceHelper.setViewBackground(emptyIcon, 1073741826);
    emptyLayout.addView(emptyIcon);
    TextView emptyText = new TextView(this.activity);
    emptyText.setGravity(17);
    emptyText.setTextColor(-11776948);
    emptyText.setText("暂无签约的支付宝账号");
    emptyText.setTextSize(0, DisplayUtils.spToPx(this.activity, 14.0F));
    emptyLayout.addView(emptyText);
  }

  /**
   * Called only from the query callback; once the loading text is detached, its retry listener can
   * no longer be reached.
   */
  private void replaceLoadingWithContent()
  {
    this.contentLayout.removeView(this.loadingContainer);
    this.contentLayout.addView(this.bindContainer);
  }

  /**
   * Clears bindContainer, then adds a tips line and a clickable row: the icon and account on the
   * left, the unbind label and arrow on the right, each group centred vertically by rule 15 with
   * -1 (true).
   */
  private void showBoundAccount()
  {
    this.bindContainer.removeAllViews();
    TextView tipsText = new TextView(this.activity);
    tipsText.setTextSize(0, DisplayUtils.spToPx(this.activity, 14.7F));
    tipsText.setTextColor(-11776948);
    tipsText.setText(StringResources.getString(StringKey.bind_alipay_tips));
    this.bindContainer.addView(tipsText);
    // This one value is the row's top margin and its top and bottom padding: 10 dip in portrait,
    // otherwise 15 dip.
    int topMargin = DisplayUtils.dipToPx(this.activity, 15.0F);
    if (this.portrait)
      topMargin = DisplayUtils.dipToPx(this.activity, 10.0F);
    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
    itemParams.topMargin = topMargin;
    RelativeLayout accountItem = new RelativeLayout(this.activity);
    // The whole row, not only the unbind label, opens the confirm dialog and reports the click.
    accountItem.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        BindALiPayContentView.this.showUnbindDialog();
        ActionReporter.report(BindALiPayContentView.this.activity, "360sdk_pay_alipay_daikou_unbind_click");
      }
    });
    accountItem.setLayoutParams(itemParams);
    this.resourceHelper.setViewBackground(accountItem, -1073741630);
    accountItem.setPadding(DisplayUtils.dipToPx(this.activity, 7.0F), topMargin, DisplayUtils.dipToPx(this.activity, 7.0F), topMargin);
    this.bindContainer.addView(accountItem);
    RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(-2, -2);
    leftParams.addRule(15, -1);
    LinearLayout leftLayout = new LinearLayout(this.activity);
    leftLayout.setLayoutParams(leftParams);
    leftLayout.setGravity(16);
    leftLayout.setOrientation(0);
    accountItem.addView(leftLayout);
    ImageView alipayIcon = new ImageView(this.activity);
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(this.activity, 50.0F), DisplayUtils.dipToPx(this.activity, 50.0F));
    iconParams.rightMargin = DisplayUtils.dipToPx(this.activity, 4.0F);
    alipayIcon.setLayoutParams(iconParams);
    this.resourceHelper.setViewBackground(alipayIcon, 1073741825);
    leftLayout.addView(alipayIcon);
    TextView accountText = new TextView(this.activity);
    accountText.setTextColor(-11776948);
    accountText.setText(this.alipayAccount);
    accountText.setTextSize(0, DisplayUtils.spToPx(this.activity, 14.0F));
    leftLayout.addView(accountText);
    RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(-2, -2);
    // Rule 11 pins the right group to the parent's right edge.
    rightParams.addRule(11, -1);
    rightParams.addRule(15, -1);
    LinearLayout rightLayout = new LinearLayout(this.activity);
    rightLayout.setLayoutParams(rightParams);
    rightLayout.setGravity(16);
    accountItem.addView(rightLayout);
    TextView unbindText = new TextView(this.activity);
    unbindText.setText("解约");
    // Pads the account text rather than the unbind label, leaving 8 dip after the account on the
    // left side.
    accountText.setPadding(0, 0, DisplayUtils.dipToPx(this.activity, 8.0F), 0);
    unbindText.setTextColor(-11776948);
    unbindText.setTextSize(0, DisplayUtils.spToPx(this.activity, 14.0F));
    rightLayout.addView(unbindText);
    ImageView arrowIcon = new ImageView(this.activity);
    iconParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(this.activity, 10.0F), DisplayUtils.dipToPx(this.activity, 10.0F));
    iconParams.leftMargin = DisplayUtils.dipToPx(this.activity, 4.0F);
    arrowIcon.setLayoutParams(iconParams);
    this.resourceHelper.setViewBackground(arrowIcon, 1073742045);
    rightLayout.addView(arrowIcon);
  }

  /**
   * Keeps the loading container on screen and turns its text into the retry prompt.
   */
  private void showLoadError()
  {
    this.loadFailed = true;
    this.loadingText.setText("获取信息失败，请点击刷新");
  }

  /**
   * Builds a non-cancelable confirm dialog; the negative button only reports the cancel, and the
   * positive button sends the unbind and handles its result.
   */
  private void showUnbindDialog()
  {
    PayDialog dialog=new PayDialog(this.activity);
    dialog.initialize(0);
    dialog.setMessage("您确定要解约您的支付宝账号吗?", 17, new FrameLayout.LayoutParams(DisplayUtils.dipToPx(this.activity, 310.0F), -2));
    dialog.setDialogBackground(-1073741706);
    dialog.setCancelable(false);
    dialog.setNegativeButton("取消", new View.OnClickListener()
    {
      public void onClick(View view)
      {
        ActionReporter.report(BindALiPayContentView.this.activity, "360sdk_pay_alipay_daikou_unbind_cancel_click");
      }
    }, new int[0]
     );
    dialog.setPositiveButton("确定", new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Cancels any earlier unbind still running, so only one callback updates the view.
        if (unbindTask != null)
          unbindTask.cancel(true);
        // With no network the request is not sent; the loading dialog is hidden and a toast is
        // shown instead.
        if (!NetworkUtils.isNetworkAvailable(activity))
        {
          LoadingDialog.INSTANCE.dismiss();
          ToastUtils.show(activity, "网络请求异常，请稍候再试...");
          return;
        }
        ActionReporter.report(activity, "360sdk_pay_alipay_daikou_unbind_confirm_click");
        LoadingDialog.INSTANCE.show(activity, "正在解约您的支付宝...");
        unbindTask = new AlipayUnbindTask(activity, new CallbackRegistry.HttpCallback<AlipayUnbindTask.UnbindResult>()
        {
          public void onResult(int code, String message, AlipayUnbindTask.UnbindResult result)
          {
            Activity targetActivity;
            String msg;
            // The loading dialog is hidden on every result. A null result gives a generic failure
            // toast, error code 0 is success, and any other code shows the server's message.
            LoadingDialog.INSTANCE.dismiss();
            if (result == null)
            {
              targetActivity = activity;
              msg = "解约失败，请稍后再试...";
              ToastUtils.show(targetActivity, msg);
            }
            else if (result.getErrorCode() == 0)
            {
              ToastUtils.show(activity, "解约成功");
              // Both flags append the qihoo_user_id extra to their key prefix, so each user's
              // unbind and sign state is stored separately.
              PrefsUtils.putBoolean(activity, "UnBindAliPayDaiKouStatusFor" + intent.getStringExtra("qihoo_user_id"), true);
              PrefsUtils.putBoolean(activity, "IsSignAliPayDaiKou" + intent.getStringExtra("qihoo_user_id"), false);
              // Clearing the account first makes refreshAccountView draw the empty state instead
              // of the row.
              alipayAccount = "";
              refreshAccountView();
            }
            else
            {
              targetActivity = activity;
              msg = result.getErrorMessage();
              ToastUtils.show(targetActivity, msg);
            }
            // Cleared in every case, so the next confirm does not cancel a finished task.
            unbindTask = null;
          }
        });
        unbindTask.execute(new String[] { alipayAccount });
      }
    }, new int[0]
     );
    dialog.show();
  }

  /**
   * Adds a full-size centred loading text to contentLayout, so initViews must have run first.
   */
  private void initLoadingView()
  {
    this.loadFailed = false;
    this.loadingContainer = new LinearLayout(this.activity);
    this.loadingContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    this.loadingContainer.setGravity(17);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(this.activity, 35.0F));
    textParams.gravity = 17;
    this.loadingText = new TextView(this.activity);
    this.loadingText.setLayoutParams(textParams);
    this.loadingText.setGravity(17);
    this.loadingText.setText(StringResources.getString(StringKey.loading_tip));
    this.loadingText.setTextSize(0, DisplayUtils.spToPx(this.activity, 14.0F));
    this.loadingText.setTextColor(-11842745);
    // Tapping the text retries the query after a failed load
    this.loadingText.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Before a failure, taps do nothing; after one, the loading tip is restored and the query
        // runs again.
        if (loadFailed)
        {
          loadFailed = false;
          loadingText.setText(StringResources.getString(StringKey.loading_tip));
          querySignStatus();
        }
      }
    });
    this.loadingContainer.addView(this.loadingText);
    this.contentLayout.addView(this.loadingContainer);
  }

  /**
   * Creates the vertical contentLayout as this view's only child and adds the header;
   * bindContainer is configured here but stays detached until data arrives.
   */
  private void initViews()
  {
    this.contentLayout = new LinearLayout(this.activity);
    this.contentLayout.setOrientation(1);
    this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    addView(this.contentLayout);
    int horizontalPadding = DisplayUtils.dipToPx(this.activity, 20.0F);
    int topPadding = DisplayUtils.dipToPx(this.activity, 20.0F);
    // Portrait uses 15 dip top and 80 dip side padding, landscape 20 dip for both; the header and
    // the bind container share the side value.
    if (this.portrait)
    {
      topPadding = DisplayUtils.dipToPx(this.activity, 15.0F);
      horizontalPadding = DisplayUtils.dipToPx(this.activity, 80.0F);
    }
    this.accountNameView = new AccountNameView(this.activity);
    LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(this.activity, 40.0F));
    this.accountNameView.setLayoutParams(nameParams);
    this.accountNameView.setPadding(horizontalPadding, 0, 0, 0);
    this.contentLayout.addView(this.accountNameView);
    this.bindContainer = new LinearLayout(this.activity);
    this.bindContainer.setPadding(horizontalPadding, topPadding, horizontalPadding, 0);
    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -1);
    this.bindContainer.setLayoutParams(containerParams);
    this.bindContainer.setOrientation(1);
  }

  private void querySignStatus()
  {
    SignQueryTask task = new SignQueryTask(this.activity, new CallbackRegistry.HttpCallback<SignQueryTask.SignQueryResult>()
    {
      public void onResult(int code, String message, SignQueryTask.SignQueryResult result)
      {
        boolean showError;
        // Reset first, so a failed query leaves no earlier account behind.
        alipayAccount = "";
        // A null result or any non-zero status counts as failure, and the view stays in loading
        // with a retry prompt.
        if ((result == null) || (!result.isSuccess()))
        {
          showLoadError();
          showError = true;
        }
        else
        {
          showError = false;
        }
        if (showError)
          return;
        replaceLoadingWithContent();
        // The account may be empty; then masking is skipped and refreshAccountView draws the empty
        // state.
        alipayAccount = result.getAccount();
        StringBuffer buffer;
        // Mask the leading characters of the account before showing it
        if (!TextUtils.isEmpty(alipayAccount))
        {
          buffer = new StringBuffer(alipayAccount);
          // Replaces the first four characters with five asterisks, so "abcdefgh" becomes
          // "*****efgh". StringBuffer.replace clamps the end to the length, so "ab" becomes
          // "*****".
          buffer.replace(0, 4, "*****");
          alipayAccount = buffer.toString();
        }
        refreshAccountView();
      }
    }
     );
    // The user id comes from SdkConfig, which the constructor initialised before this query
    // starts.
    task.execute(new String[] { SdkConfig.getUserId() });
  }
}
