package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry.HttpCallback;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.task.SignQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.SignQueryTask.SignQueryResult;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import java.util.List;

public abstract class APayContainer extends LinearLayout implements View.OnClickListener, PayCallback {

    protected Activity activity;

    protected Intent payIntent;

    protected String couponId;

    protected String couponAmount;

    protected CustButton payButton;

    protected int payType;

    protected PayChannel payChannel;

    private double amount;

    protected ViewPagerTabView tabView;

    public static String couponHas = "coupon_has";

    public static String couponHasSelect = "coupon_has_select";

    public static String couponNo = "coupon_no";

    public static String couponTipA;

    public static String couponTipB;

    private int daikouPercent;

    private boolean aliPaySigned;

    private boolean aliPaySignAgreed;

    private boolean aliPayPending;

    private boolean canAutoSign;

    private LinearLayout signLayout;

    private boolean alipayTipsEnabled;

    private ImageCheckBox alipayCheckBox;

    private boolean alipayCheckResult;

    private PayCardDetailInputor cardDetailInputor;

    private FrameLayout adContainer;

    protected String logTag = "APayContainer";

    protected boolean busy = false;

    private boolean alipayConfirmed;
    private PaySMSVerifyBox smsVerifyBox;
    private BoundBankCard orderInfo;
    private String adUrl;
    private boolean fixedFlag;

    protected int lastKeyboardHeight;

    DisplayMetrics displayMetrics;

    private class TipView {

        private FrameLayout container;
        private TextView label;

        @SuppressWarnings("ResourceType")
        private TipView(Context context) {
            container = new FrameLayout(context);

            label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.spToPx(context, 15.0F));
            label.setGravity(Gravity.CENTER_VERTICAL);
            resources.applyStyle(label, -1073741775);
            container.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private void detach() {
            // Padding is reset because showTip positions the tip only through padding.
            container.setPadding(0, 0, 0, 0);
            ViewParent parent = container.getParent();
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(container);
        }

        private void showTip(String tip, ViewGroup bg) {
            label.setText(tip);
            ViewParent parent = container.getParent();
            // A view can have only one parent, so it is removed from any previous one before
            // addView.
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(container);
            bg.addView(container);
        }
    }

    private TipView tipHolder;

    public interface ListCallback {
        void onResult(List list);
    }

    // Updates the Alipay auto-debit checkbox and the pay button text for the current amount.
    protected void refreshAliPayStatus(PayChannel payChannel) {
        // Only the channel with code "zfb" is handled; every other channel returns unchanged.
        if (payChannel == null) return;

        if (!"zfb".equals(payChannel.getCode())) return;

        final double amount = this.amount;
        PayLog.log(logTag, "->refreshAliPayAndDaiKouStatus:amount=" + amount);

        // A zero or negative amount clears the agreement and leaves the views untouched.
        if (amount == 0 || amount < 0) {
            aliPaySignAgreed = false;
            return;
        }

        if (alipayCheckBox == null || payButton == null || signLayout == null) return;

        // Recharge orders never offer auto-debit. The checkbox is unchecked and hidden, and the
        // payment goes through the redirect path.
        boolean isRecharge = payIntent.getBooleanExtra("isRecharge", false);
        String isOtherThingRecharge = payIntent.getStringExtra("order_source");
        // A null order_source becomes "", so the equals call in the log cannot throw.
        isOtherThingRecharge = TextUtils.isEmpty(isOtherThingRecharge) ? "" : payIntent.getStringExtra("order_source");
        DebugLog.log("jw", "isRecharge:" + isRecharge + ",tag:" + isOtherThingRecharge.equals("1"));
        if (isRecharge) {
            addSubmitButton(signLayout);
            alipayCheckBox.setChecked(false);
            alipayCheckBox.setVisibility(View.GONE);
            aliPaySignAgreed = false;
            aliPayPending = true;
            payButton.setText("去支付宝付款");
            return;
        }

        // The checkbox is seeded from canAutoSign only on the first refresh. Later refreshes keep
        // the user's choice.
        if (!pending) {
            alipayCheckBox.setChecked(canAutoSign);
            pending = true;
        }

        // Auto-debit is offered only for amounts in (0, daikouPercent]. Larger amounts hide the
        // checkbox and use the redirect path.
        if (amount <= daikouPercent && amount > 0) {
            // Both flags are stored per qihoo_user_id, so switching accounts reads separate
            // values.
            alipayCheckResult = PrefsUtils.getBoolean(activity, "UnBindAliPayDaiKouStatusFor" + payIntent.getStringExtra("qihoo_user_id"), false);
            aliPaySigned = PrefsUtils.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
            // alipayCheckResult is not changed between this block and the next one, so exactly one
            // of them runs. Their bodies are the same.
            if (alipayCheckResult) {
                // If the account is signed but canAutoSign is false, neither branch runs. The
                // flags and button text then stay as the last refresh left them.
                if (aliPaySigned && canAutoSign) {
                    alipayCheckBox.setChecked(true);
                    aliPaySignAgreed = true;
                    aliPayPending = false;
                    payButton.setText("立即付款");
                    addSubmitButton(signLayout);
                } else if (!aliPaySigned) {
                    if (alipayConfirmed) {
                        // A stored flag for the logged-in user, when present, overrides the
                        // checkbox state before the branches below read it.
                        if (AmountUtils.hasStoredFlag(activity, LoginInfo.getUserId()))
                            alipayCheckBox.setChecked(AmountUtils.getStoredFlag(activity, LoginInfo.getUserId()));
                        // With alipayTipsEnabled false nothing below changes. Whenever either flag
                        // is set, aliPaySignAgreed and aliPayPending are set as opposites.
                        if (canAutoSign && alipayTipsEnabled) {
                            if (alipayCheckBox.isChecked()) {
                                aliPaySignAgreed = true;
                                aliPayPending = false;
                                payButton.setText("确认开通并付款");
                                addSubmitButton(signLayout);
                            } else {
                                aliPaySignAgreed = false;
                                aliPayPending = true;
                                payButton.setText("去支付宝付款");
                                addSubmitButton(signLayout);
                            }
                        } else if (!canAutoSign && alipayTipsEnabled) {
                            if (alipayCheckBox.isChecked()) {
                                aliPaySignAgreed = true;
                                aliPayPending = false;
                                payButton.setText("确认开通并付款");
                                addSubmitButton(signLayout);
                            } else {
                                aliPaySignAgreed = false;
                                aliPayPending = true;
                                payButton.setText("去支付宝付款");
                                addSubmitButton(signLayout);
                            }
                        }
                    } else {
                        // Without confirmation the checkbox is hidden and the payment uses the
                        // redirect path.
                        alipayCheckBox.setVisibility(GONE);
                        aliPaySignAgreed = false;
                        aliPayPending = true;
                        addSubmitButton(signLayout);
                        payButton.setText("去支付宝付款");
                    }
                }
            }
            if (!alipayCheckResult) {
                if (aliPaySigned && canAutoSign) {
                    alipayCheckBox.setChecked(true);
                    aliPaySignAgreed = true;
                    aliPayPending = false;
                    payButton.setText("立即付款");
                    addSubmitButton(signLayout);
                } else if (!aliPaySigned) {
                    if (alipayConfirmed) {
                        if (AmountUtils.hasStoredFlag(activity, LoginInfo.getUserId()))
                            alipayCheckBox.setChecked(AmountUtils.getStoredFlag(activity, LoginInfo.getUserId()));
                        if (canAutoSign && alipayTipsEnabled) {
                            if (alipayCheckBox.isChecked()) {
                                aliPaySignAgreed = true;
                                aliPayPending = false;
                                payButton.setText("确认开通并付款");
                                addSubmitButton(signLayout);
                            } else {
                                aliPaySignAgreed = false;
                                aliPayPending = true;
                                payButton.setText("去支付宝付款");
                                addSubmitButton(signLayout);
                            }
                        } else if (!canAutoSign && alipayTipsEnabled) {
                            if (alipayCheckBox.isChecked()) {
                                aliPaySignAgreed = true;
                                aliPayPending = false;
                                payButton.setText("确认开通并付款");
                                addSubmitButton(signLayout);
                            } else {
                                aliPaySignAgreed = false;
                                aliPayPending = true;
                                payButton.setText("去支付宝付款");
                                addSubmitButton(signLayout);
                            }
                        }
                    } else {
                        alipayCheckBox.setVisibility(GONE);
                        aliPaySignAgreed = false;
                        aliPayPending = true;
                        addSubmitButton(signLayout);
                        payButton.setText("去支付宝付款");
                    }
                }
            }
        } else {
            alipayCheckBox.setVisibility(GONE);
            aliPaySignAgreed = false;
            aliPayPending = true;
            addSubmitButton(signLayout);
            payButton.setText("去支付宝付款");
        }
    }

    protected void onPayTypeChanged(String code) {
    }

    public final void showTip(final String text, final View anchor) {
        if (anchor == null) return;

        // Posted to the anchor so its offset is measured after it has been laid out.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                // For this pay type the container is looked up again from the current channel's
                // page root before measuring.
                if (payType == 65281) {

                    adContainer = getPageRoot(payChannel.getCode());
                }

                final int[] offset = new int[2];
                APayWidget.getOffsetRelativeTo(anchor, adContainer, offset);

                tipHolder.showTip(text, adContainer);
                // The tip is added invisible because the label has no height until it is laid out.
                // The second post then places it and shows it.
                tipHolder.container.setVisibility(INVISIBLE);
                tipHolder.container.post(new Runnable() {
                    @Override
                    public void run() {
                        // Top padding lifts the tip above the anchor by the label height, clamped
                        // at 0. For example, an anchor at y=40 with a 60 px label gives padding 0.
                        tipHolder.container.setPadding(offset[0], Math.max(offset[1] - tipHolder.label.getHeight(), 0), 0, 0);
                        tipHolder.container.setVisibility(VISIBLE);
                    }
                });
            }
        });
    }

    protected final void showSmsVerify(final String failTip, boolean needRequest, final int smsVerifyLength) {

        TraceLogger.debug("@PayFloat", failTip + " NeedRequest: " + needRequest +" | Length: "+ smsVerifyLength);
        final PayDialog dialog = new PayDialog(activity);

        // The verify box is created once and reused by every dialog this method opens.
        if (smsVerifyBox == null) {
            smsVerifyBox = new PaySMSVerifyBox(activity);
            smsVerifyBox.onStateChanged(65281);
            smsVerifyBox.setGravity(Gravity.CENTER);
            smsVerifyBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
                @Override
                public String getCacheKey() {
                    // A cache key exists only for BANK_QUICKPAY; other bank codes return null.
                    if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) return adUrl;
                    return null;
                }

                @Override
                public String getRequestTag() {
                    return String.valueOf(getPayAmount());
                }

                @Override
                public String getKeyPartOne() {
                    // Part one is the typed card number with spaces removed. It is given only for
                    // BANK_QUICKPAY with an unbound card.
                    if (!"BANK_QUICKPAY".equalsIgnoreCase(getBankCode()) || isCardBound()) {
                        return null;
                    }
                    return cardDetailInputor.getFieldValue(PayCardDetailInputor.CARD_NO_ID).replaceAll(" ", "");
                }

                @Override
                public String getKeyPartTwo() {
                    if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
                        // A bound card takes its number from orderInfo; an unbound one sends the
                        // phone field instead.
                        return isCardBound() ? orderInfo.getCardNumber() : cardDetailInputor.getFieldValue(PayCardDetailInputor.PHONE_ID);
                    }
                    return null;
                }
            });
        } else {
            // On reuse it is detached from the previous dialog and its input cleared, because it
            // can have only one parent.
            ViewParent parent = smsVerifyBox.getParent();
            if (parent instanceof ViewGroup)
                ((ViewGroup) parent).removeView(smsVerifyBox);
            smsVerifyBox.setVerify("");
        }
        smsVerifyBox.setPayType(getBankCode());
        smsVerifyBox.setParams(payIntent);
        smsVerifyBox.requestInputFocus();
        smsVerifyBox.setVerifyTips(failTip);
        smsVerifyBox.setCallback(new ActionCallback() {
            @Override
            public void onAction(int id, View view, Object... args) {
                switch (id) {
                    case 65291:

                        // The dialog closes before paying; BANK_QUICKPAY pays with the
                        // "do_pay_confirm" action.
                        dialog.dismiss();
                        if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode()))
                            pay("do_pay_confirm");
                        else pay();
                        break;
                    case 65287:
                        // Re-evaluated on every input change, so confirm is enabled only once the
                        // code is complete.
                        dialog.setConfirmEnabled(smsVerifyBox.isInputComplete());
                        break;
                }
            }
        });
        // needRequest sends a new code right away; otherwise only the tips are refreshed. The
        // reopen after cancel below passes false.
        if (needRequest) smsVerifyBox.onSendClick(activity);
        else smsVerifyBox.refreshTips(false);

        smsVerifyBox.setSMSVerifyLength(smsVerifyLength);

        dialog.setPayType(payType);
        dialog.setTitleIcon(-1073741706);
        dialog.showTitle("输入校验码", true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(smsVerifyBox, DisplayUtils.dpToPx(activity, 310.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setButton("立即支付", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.show(activity, "网络环境不通");
                    // When offline the button is disabled and no payment starts.
                    dialog.setButtonEnabled(false);
                    return;
                }

                if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode()))
                    pay("do_pay_confirm");
                else pay();
            }
        }, -1073741670, -1073741668, -1073741669);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing always clears the entered code, so a reopened box starts empty.
                if (smsVerifyBox != null) smsVerifyBox.setVerify("");
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only BANK_QUICKPAY reacts to cancel. It shows the exit dialog, whose runnable
                // reopens this dialog with the same tip and length without requesting a new code.
                if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode()))
                    showExitDialog(new Runnable() {
                        @Override
                        public void run() {
                            showSmsVerify(failTip, false, smsVerifyLength);
                        }
                    });
            }
        });
        // Set after the content is attached so a prefilled box enables confirm immediately.
        dialog.setConfirmEnabled(smsVerifyBox.isInputComplete());
        dialog.show();
    }

    void setKeyboardPadding(boolean enabled) {
        // The bottom padding is 1 only for this pay type, when enabled and signLayout exists;
        // otherwise it is 0.
        int bottom = payType == 65281 && signLayout != null && enabled ? 1 : 0;
        signLayout.setPadding(0, 0, 0, bottom);
    }

    // Detects the soft keyboard showing or hiding from changes of the layout's bottom edge.
    void onKeyboardLayout(boolean changed, int l, int t, int r, int b) {

        PayLog.log("KeyBoardState", "onLayout,changed=" + changed + ",l=" + l + ",t=" + t + ",r=" + r + ",b=" + b);

        if (!changed) return;

        if (displayMetrics != null && b > displayMetrics.heightPixels) {
            PayLog.log("KeyBoardState", "screen width,height=" + displayMetrics.widthPixels + "," + displayMetrics.heightPixels);
            PayLog.log("KeyBoardState", "'b > screen height' ignore");
            return;
        }

        // -1 marks "no baseline yet". The first layout seeds the baseline, so its change is 0 and
        // it returns below.
        if (lastKeyboardHeight == -1) lastKeyboardHeight = b;

        // Only shifts larger than 76 dp count as the keyboard. At a density of 3 that is 228 px.
        int keyboardHeightLimit = DisplayUtils.dpToPx(activity, 76.0F);

        int changedHeight = b - lastKeyboardHeight;
        // The baseline is updated even when the shift is too small to count. Small resizes are
        // therefore absorbed and never add up to a keyboard event.
        lastKeyboardHeight = b;

        PayLog.log("KeyBoardState", "onLayout,keyboardHeightLimit=" + keyboardHeightLimit + ",changedHeight=" + changedHeight);

        if (changedHeight == 0) return;

        // A bottom edge moving up means the keyboard opened. For example, b going from 1800 to
        // 1100 gives -700, which calls onKeyboardShow; going back gives +700, which calls
        // onKeyboardHide.
        if (Math.abs(changedHeight) > keyboardHeightLimit) {
            if (changedHeight > 0) onKeyboardHide();
            else onKeyboardShow();
        }
    }

    public void pay(final String... dataAction) {

        // When offline the loading dialog is dismissed and the method returns before the pay
        // button is disabled.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            LoadingDialog.INSTANCE.dismiss();
            ToastUtils.show(activity, "网络环境不通");
            return;
        }

        String payChannelCode = payChannel.getCode();

        // Disabled before any path, so repeated taps cannot start a second payment while a query
        // runs.
        payButton.setEnabled(false);
        // Recharge orders without fixedFlag query the order first and skip the sign check.
        if (isRecharge() && !fixedFlag) {
            queryOrder(dataAction);
        } else if ("zfb".equalsIgnoreCase(payChannelCode)
                && alipayTipsEnabled
                && aliPaySignAgreed
                && AppInstallChecker.isInstalled(activity, "com.eg.android.AlipayGphone")) {
            LoadingDialog.INSTANCE.show(activity, StringResources.get(StringResources.StringKey.pay_on_going));

            // Query the Alipay auto-debit signing state before paying
            SignQueryTask alipaySignTask = new SignQueryTask(activity, new HttpCallback() {
                @Override
                public void onResult(int localErrCode, String localErrMsg, Object httpResp) {
                    handleSignResult(localErrCode, localErrMsg, (SignQueryResult) httpResp);
                }

                private void handleSignResult(int localErrCode, String localErrMsg, SignQueryResult httpResp) {
                    LoadingDialog.INSTANCE.dismiss();
                    PayLog.log(logTag, "查询用户 支付宝签约状态，end.");
                    PayLog.log(logTag, "查询用户 支付宝签约状态，end. localErrCode=" + localErrCode);
                    PayLog.log(logTag, "查询用户 支付宝签约状态，end. localErrMsg=" + localErrMsg);
                    PayLog.log(logTag, "查询用户 支付宝签约状态，end. httpResp=" + httpResp);

                    // With a null response or a non-zero status the loading dialog closes and no
                    // payment starts.
                    if (httpResp == null) return;

                    if (httpResp.getStatus() == 0) {
                        String mSignUri = httpResp.getSignUri();
                        PayLog.log(logTag, "查询用户 支付宝签约状态，end. mSignUri=" + mSignUri);
                        String mSignToken = httpResp.getSignToken();
                        PayLog.log(logTag, "查询用户 支付宝签约状态，end. mSignToken=" + mSignToken);
                        String mSignAcountId = httpResp.getSignAccountId();
                        PayLog.log(logTag, "查询用户 支付宝签约状态，end. mSignAcountId=" + mSignAcountId);
                        // The sign values are stored in payIntent before startPay so later steps
                        // can read them from the intent.
                        payIntent.putExtra("daikou_token", mSignToken);
                        payIntent.putExtra("sign_url", mSignUri);
                        payIntent.putExtra("daikou_acount_id", mSignAcountId);

                        startPay(dataAction);
                    }
                }
            });
            alipaySignTask.execute(SdkConfig.getSignQueryUrl());
        } else startPay(dataAction);
    }

    boolean pending;

    public void setTabPosition(int position) {
        if (tabView != null) tabView.select(position);
    }

    /**
     * Child 0 of the row is the label and child 1 is the name.
     */
    protected final void fillRow(LinearLayout layout, String... result) {
        if (layout == null) return;

        TextView label = (TextView) layout.getChildAt(0);
        TextView tvName = (TextView) layout.getChildAt(1);

        final String name;
        // A null or empty result hides the whole row and clears both texts.
        if (result != null && result.length > 0) {
            layout.setVisibility(VISIBLE);
            if (result.length < 1) return;
            // The first value is rendered as HTML; the second, if given, is shown as plain text,
            // and otherwise the name view is hidden.
            label.setText(Html.fromHtml(result[0]));
            label.setVisibility(VISIBLE);
            if (result.length > 1) {
                tvName.setVisibility(VISIBLE);
                name = result[1];
            } else {
                tvName.setVisibility(GONE);
                name = "";
            }
        } else {
            layout.setVisibility(GONE);
            label.setText("");
            name = "";
        }
        tvName.setText(name);
    }
}
