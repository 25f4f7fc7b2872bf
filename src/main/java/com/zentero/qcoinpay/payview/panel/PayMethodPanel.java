/*
 * Builds the pay-method area as a RelativeLayout container that, for the "MOBILE_QCOIN" type,
 * holds a scrollable InnerPanel, plus a small version label pinned to the bottom-right. setPayInfo
 * must be called before showType, since showType hands the order to the inner panel and derives
 * its mode from the price, balance and flag fields. showType rebuilds the container only when the
 * type changes, and layoutVersion re-adds the version label after each rebuild or configuration
 * change.
 */
package com.zentero.qcoinpay.payview.panel;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.callback.PayViewCallback;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.json.models.PayCredentials;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ResPaths;

/**
 * 
 * 支付界面类
 * 
 */
public class PayMethodPanel
{
  private RelativeLayout container;
  private Activity activity;
  private PayViewCallback listener;
  private TextView versionView;
  private RelativeLayout.LayoutParams versionParams;
  private OrderModel payInfo;
  private CustomScrollView scrollView;
  /**
   * Last type shown; showType compares against it to skip rebuilding.
   */
  public String type;
  public InnerPanel innerPanel;

  public PayMethodPanel(Activity paramActivity, PayCredentials paramPayCredentials, PayViewCallback paramPayViewCallback)
  {
    this.activity = paramActivity;
    this.listener = paramPayViewCallback;
    init();
  }

  private void layoutVersion(Configuration paramConfiguration)
  {
    // The label is created once; later calls detach it and add it again with margins for the
    // current orientation, last, so it draws over the scroll view.
    if (this.versionView == null)
    {
      this.versionView = new TextView(this.activity);
      this.versionView.setId(PPUtils.nextSequence());
      this.versionView.setSingleLine();
      this.versionView.setTextColor(-13421773);
      this.versionView.setTextSize(10.0F);
      this.versionView.setText(new StringBuilder(String.valueOf(ErrorMessages.get(ErrorMessages.ErrorCode.version_start))).append(ResPaths.VERSION).toString());
    }
    else {
      this.container.removeView(this.versionView);
    }
    // wider right margin in landscape
    int i = 15;
    if (paramConfiguration.orientation == 2)
      i = 25;
    // Rules 12 and 11 are ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT, pinning the label to the
    // bottom-right corner.
    this.versionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.versionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    this.versionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    this.versionParams.rightMargin = PPUtils.dp2px(this.activity, i);
    this.container.addView(this.versionView, this.versionParams);
  }

  public void init()
  {
    this.container = new RelativeLayout(this.activity);
    this.innerPanel = new InnerPanel(this.activity, this.listener);
  }

  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    layoutVersion(paramConfiguration);
  }

  public void setPayInfo(OrderModel paramOrderModel)
  {
    this.payInfo = paramOrderModel;
  }

  public void showType(String paramString)
  {
    // Showing the same type again returns early, leaving the built views and mode untouched even
    // if setPayInfo has since changed the order.
    if ((this.type != null) && (this.type.equals(paramString)))
      return;
    this.type = paramString;
    this.container.removeAllViews();
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // Any other type leaves the container empty apart from the version label.
    if (paramString.equals("MOBILE_QCOIN"))
    {
      this.innerPanel.setPayInfo(this.payInfo);
      // pick the inner panel mode from the order state
      int i;
      // Example: balance "0" gives mode 4; both flags not "Y" gives 3 for payType "2" and 2
      // otherwise; discountFlag "Y" with price "5" and balance "10" gives 1, only optionFlag "Y"
      // gives 0, and price above balance gives 4.
      if (isZeroAmount())
          i = 4;
      else if (hasNoDiscount())
          i = "2".equals(this.payInfo.payType) ? 3 : 2;
      else
          i = this.isBalanceSufficient() ? hasDiscount() ? 1 : 0 : 4;
      this.innerPanel.setMode(i);
      this.scrollView = new CustomScrollView(this.activity);
      this.scrollView.addView(this.innerPanel.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      this.container.addView(this.scrollView, localLayoutParams);
      // The inner panel keeps a reference to the scroll view it was placed in.
      this.innerPanel.setScrollView(this.scrollView);
    }
    layoutVersion(PPUtils.getCurrentConfiguration(this.activity));
  }

  public RelativeLayout getContainer()
  {
    return this.container;
  }

  public boolean isBalanceSufficient()
  {
    // Both strings are parsed on every call; a null or non-numeric price or balance throws.
    return Float.parseFloat(this.payInfo.price) <= Float.parseFloat(payInfo.balance);
  }

  public boolean isZeroAmount()
  {
    // True only when the balance parses to exactly zero; the price is not consulted.
    return Float.parseFloat(this.payInfo.balance) == 0.0F;
  }

  public boolean hasNoDiscount()
  {
    // A flag counts as set only when it is exactly "Y"; null or any other value counts as off.
    return (!"Y".equals(this.payInfo.optionFlag)) && (!"Y".equals(this.payInfo.discountFlag));
  }

  public boolean hasDiscount()
  {
    return "Y".equals(this.payInfo.discountFlag);
  }

  /**
   * Whether the order's account has a pay password: the Q-coin one (a security question is
   * set) or the mobile one.
   */
  public boolean hasPayPwd()
  {
    return (this.payInfo.questionId != null && this.payInfo.questionId.length() > 0)
        || "Y".equals(this.payInfo.hasMobilePwd);
  }
}
