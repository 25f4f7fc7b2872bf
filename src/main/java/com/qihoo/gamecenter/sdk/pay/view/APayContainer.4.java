package com.qihoo.gamecenter.sdk.pay.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.common.PayTimeTracker;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.stat.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayConstants;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.card.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.order.OrderQueryTask;
import com.qihoo.gamecenter.sdk.pay.order.OrderResponse;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.service.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.service.OrderService;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class APayContainer extends LinearLayout implements View.OnClickListener, PayCallback {

    public static String couponHas = "coupon_has";
    public static String couponHasSelect = "coupon_has_select";
    public static String couponNo = "coupon_no";

    protected boolean busy = false;

    protected PayChannel payChannel;
    protected String couponId;
    protected String couponAmount2;
    private int functionCode;

    protected String payMessage;

    protected Activity activity;

    protected Intent payIntent;
    protected PayResources resources;

    private PaySMSVerifyBox smsVerifyBox;
    private PayCardDetailInputor cardDetailInputor;
    protected CustButton payButton;

    private PayCardInfoInputor cardInfoInputor;
    private PayCardInfoInputor jcardInputor;

    private LinearLayout bankCardRow;
    private PayImgTextView bankCardItemView;
    private TextView bankCardTailText;

    protected boolean amountEditable = true;

    private String aliSignNo;

    private String adUrl;

    private LinearLayout signLayout;

    private PayAmountSelectorGrid amountGrid = null;
    private PayDialog confirmDialog = null;
    private TextView amountText = null;

    private boolean fixedFlag;
    protected int payType;

    /**
     * A floating tip label that can be moved between parents.
     */
    private class TipView {
        private FrameLayout container;
        private TextView label;

        private TipView(Context context) {
            container = new FrameLayout(context);
            label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            label.setTextSize(1, DisplayUtils.scaleTextSize(context, 15));
            label.setGravity(Gravity.CENTER_VERTICAL);
            resources.applyStyle(label, -1073741775);
            container.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Padding is reset so the next placement starts from zero.
         */
        private void detach() {
            container.setPadding(0, 0, 0, 0);
            ViewParent parent = container.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(container);
            }
        }

        /**
         * The label is detached from any earlier parent before being added, because Android
         * rejects adding a view that already has a parent.
         */
        private void showTip(String text, ViewGroup parent) {
            label.setText(text);

            ViewParent vp = container.getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(container);
            }
            parent.addView(container);
        }
    }

    protected View contentView;

    protected String logTag = "APayContainer";

    public interface ListCallback {
        public void onResult(List results);
    }

    /**
     * Only one order query runs at a time. A call made while one is still pending returns at once
     * and its params are dropped, not queued.
     */
    private void queryOrder(final String... params) {
        if (orderQueryTask != null)
            return;
        orderQueryTask = new OrderQueryTask(activity, payIntent);
        orderQueryTask.setCallback(new ActionCallback() {
            @Override
            public void onAction(int action, View contextView, Object... obj) {
                // On action 65313 the first callback argument is used as the order id. It is
                // written into payIntent as "app_order_id" before startPay, so the payment carries
                // it. Any other action code reports a failure instead.
                if (action == 65313) {
                    fixedFlag = true;
                    String orderId = (String) obj[0];
                    payIntent.putExtra("app_order_id", orderId);
                    startPay(params);
                    BiPayHelper.setFlag(1);
                    PrefsUtils.putInt(activity, "pay_pwd_switch", 1);
                } else {
                    fixedFlag = false;
                    handlePayResponse(PayConstants.PayStatus.FAILURE, null, "获取订单失败");
                }
                // Cleared after both outcomes so a later call can start a new query. startPay runs
                // before this line, so a queryOrder call made during startPay still returns early.
                orderQueryTask = null;
            }
        });
        orderQueryTask.start();
    }

    /**
     * True only when the text parses and its first element equals "ZFB_DAIKOU", ignoring case.
     * Later elements are not checked: ["zfb","ZFB_DAIKOU"] gives false. Empty text, malformed JSON
     * and an empty array all give false.
     */
    private boolean isDaikouArray(String array) {
        PayLog.debug(logTag, "云控通道arrayStr=" + array);
        if (TextUtils.isEmpty(array)) {
            return false;
        }
        try {
            JSONArray jsonArray = new JSONArray(array);
            String info = (String) jsonArray.get(0);
            PayLog.debug(logTag, "云控通道info=" + info);
            return info.equalsIgnoreCase("ZFB_DAIKOU");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Case-insensitive code match; an empty list gives false.
     */
    private boolean hasDaikouChannel(List<PayChannel> channels) {
        for (PayChannel channel : channels) {
            if (channel.getCode().equalsIgnoreCase("ZFB_DAIKOU")) {
                return true;
            }
        }
        return false;
    }

    /**
     * functionCode is stored so the callbacks below act on the function of the latest call.
     */
    @SuppressLint("HandlerLeak") private void startPayFlow(final int function) {
        this.functionCode = function;
        switch (function) {
            // Function 1025 starts nothing here.
            case 1025:
                break;
            default:
                // For a nonzero amount, the channel is prepared only after requestPay returns an
                // empty list, or when the handler receives message 0. A zero amount skips the
                // request and prepares the channel directly.
                if (!AmountUtils.isZero(getPayAmount2())) {
                    LoadingDialog.INSTANCE.show(activity, StringResources.getString(StringResources.StringKey.pay_on_going));
                    requestPay(activity, payIntent, new ListCallback() {
                        @Override
                        public void onResult(List noUseList) {
                            if (noUseList.size() == 0) {
                                LoadingDialog.INSTANCE.dismiss();
                                prepareChannel(functionCode);
                            }
                        }
                    });
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 0) {
                                prepareChannel(functionCode);
                            }
                        }
                    };
                } else {
                    prepareChannel(functionCode);
                }
        }
    }

    /**
     * The grid and dialog are built once and reused. The grid keeps the amounts, default and
     * column count (3 when payType is 65281, otherwise 4) from the first channel passed in.
     */
    private void showCardValueDialog(final PayChannel channel) {
        if (activity == null) return;
        if (amountGrid == null) {
            amountGrid = new PayAmountSelectorGrid(activity);
            amountGrid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            final String[] items = channel.getAmounts();
            amountGrid.setUnit("元");
            int columnCount = payType == 65281 ? 3 : 4;
            amountGrid.setOnAmountSelectedListener(new PayAmountSelectorGrid.AmountSelectedListener() {
                @Override
                public void onAmountSelected(String value) {
                    if (confirmDialog != null) {
                        confirmDialog.hide();
                    }
                    if (amountGrid != null) {
                        ((ViewGroup) amountGrid.getParent()).removeAllViews();
                    }
                    // Dropping the dialog makes the next call build a fresh dialog around the same
                    // grid.
                    confirmDialog = null;
                    if (amountText != null)
                        amountText.setText(Integer.parseInt(value) / 100 + "元");
                }
            });
            amountGrid.setDataArray(items, String.valueOf(channel.getDefaultAmount()), columnCount);
        }
        if (confirmDialog == null) {
            confirmDialog = new PayDialog(activity);
            confirmDialog.setDialogType(65281);
            confirmDialog.setBackgroundId(-1073741706);
            confirmDialog.setTitle("选择充值卡面值");
            confirmDialog.setContentPadding(DisplayUtils.dip2px(activity, 10), 0, DisplayUtils.dip2px(activity, 10), 0);
            confirmDialog.setCancelable(true);
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.addView(amountGrid);
            linearLayout.setOrientation(0);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            confirmDialog.setContentView(linearLayout);
        }
        confirmDialog.show();
    }

    /**
     * The tip is reset on every refresh. The bound-card branch below replaces it.
     */
    private void refreshBankCards(String selectedTag) {
        setTipText(signLayout, new String[]{"支持工、招、建、中、农等主流银行卡"});
        if (boundCards != null && !boundCards.isEmpty()) {
            // With bound cards, no selection and the card form already visible, the current layout
            // is kept.
            if (TextUtils.isEmpty(selectedTag) && cardDetailInputor != null && cardDetailInputor.getVisibility() == VISIBLE) {
                return;
            }
            bankCardRow.setVisibility(VISIBLE);
            // The new-card row falls through to show the card form and the "下一步" button.
            if (!TextUtils.isEmpty(selectedTag) && selectedTag.equals(ChangePayTypeView.NEW_CARD_TAG)) {
                bankCardItemView.setImageDrawable(resources.getDrawable(1073741952),
                        DisplayUtils.dip2px(getContext(), 16), DisplayUtils.dip2px(getContext(), 16));
                bankCardItemView.setText("添加新的银行卡");
                bankCardTailText.setText(" ");
                if (payType == 65282) {
                    bankCardRow.setPadding(1, 1, 1, 0);
                } else {
                    bankCardRow.setPadding(0, 0, 0, 1);
                }
            } else {
                // A bound card hides the form and returns, so the button text stays as it was.
                setTipText(signLayout, new String[]{"使用已关联的银行卡进行支付"});
                cardDetailInputor.setVisibility(GONE);
                bankCardTailText.setVisibility(VISIBLE);
                bankCardItemView.setImageDrawable(resources.getDrawable(BankIconHelper.getBankIconId(orderInfo.getBankCode())),
                        DisplayUtils.dip2px(getContext(), 16), DisplayUtils.dip2px(getContext(), 16));
                bankCardItemView.setText(orderInfo.getBankName() + orderInfo.getCardTypeName());
                bankCardTailText.setText(Html.fromHtml("(尾号&nbsp;" + orderInfo.getTailNumber()) + ")");
                if (payType == 65282) {
                    bankCardRow.setPadding(1, 1, 1, 1);
                } else {
                    bankCardRow.setPadding(0, 0, 0, 0);
                }
                return;
            }
        } else {
            // With no bound cards, the card row is hidden and the card form is shown.
            bankCardRow.setVisibility(GONE);
        }
        cardDetailInputor.setVisibility(VISIBLE);
        cardDetailInputor.refresh();
        payButton.setText("下一步");
    }

    private boolean aliPaySignAgreed;

    private boolean alipayTipsEnabled;

    private boolean alipayAvailable;

    private boolean aliPaySigned;

    private boolean aliSigned;

    private void startPay(String... params) {
        // The sign flag is stored per user, keyed by "IsSignAliPayDaiKou" plus the user id. It
        // defaults to false when nothing is stored.
        aliPaySigned = PrefsUtils.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
        // The sign/unsign start event is reported only when all three Alipay flags are set.
        if (alipayAvailable && alipayTipsEnabled && aliPaySignAgreed) {
            if (aliPaySigned) {
                ActionReporter.report(activity, "360sdk_pay_alipay_daikou_sign_start");
            } else {
                ActionReporter.report(activity, "360sdk_pay_alipay_daikou_unsign_start");
            }
        }
        String[] payParams = buildPayParams(params);
        // Order matters: buildPayParams writes the channel extras onto payIntent first, and
        // applySigningExtras then works on that filled intent. The result replaces payIntent.
        payIntent = applySigningExtras(payIntent);
        PayConstants.INSTANCE.doPay(this, activity, payIntent, payChannel, payParams, new PayConstants.PayListener() {
            @Override
            public void onLoadingChanged(boolean success, String signNo) {
                if (success) {
                    LoadingDialog.INSTANCE.dismiss();
                } else {
                    LoadingDialog.INSTANCE.show(activity, signNo);
                }
            }

            @Override
            public void onPayStart() {
                LoadingDialog.INSTANCE.show(activity, StringResources.getString(StringResources.StringKey.pay_on_going));
            }

            @Override
            public void onPayFinishedWithResult(PayConstants.PayStatus payResultStatus, String payResult, String desc, OrderResponse.OrderResult result) {
                LoadingDialog.INSTANCE.dismiss();
                orderCallback = result;
                handlePayResponse(payResultStatus, payResult, desc);
            }

            @Override
            public void onPayFinished(PayConstants.PayStatus payResultStatus, String payResult, String desc) {
                LoadingDialog.INSTANCE.dismiss();
                handlePayResponse(payResultStatus, payResult, desc);
            }

            // aliSigned is set and msg is stored as the sign number whether or not signing
            // succeeded. On failure, the loading dialog shows the result message.
            @Override
            public void onSignResult(String msg, boolean success, String reslutmsg) {
                if (success) {
                    LoadingDialog.INSTANCE.dismiss();
                } else {
                    LoadingDialog.INSTANCE.show(activity, reslutmsg);
                }
                aliSigned = true;
                aliSignNo = msg;
            }
        }, params);
    }

    /**
     * Matches "zfb" ignoring case; an empty list gives false.
     */
    private boolean hasAlipayChannel(List<PayChannel> channels) {
        for (PayChannel channel : channels) {
            if (channel.getCode().equalsIgnoreCase("zfb")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only function codes 1036 and 1035 build a channel; any other code passes null to
     * selectChannel. Both fixed channels offer the same amount list.
     */
    private void prepareChannel(int function) {
        PayChannel payChannel = null;
        if (function == 1036) {
            payChannel = new PayChannel("MOBILE_WEIXIN",
                    "微信", 0, 100, 300000, "确认无误后去微信付款",
                    "去微信付款", 1.0f, "360bi",
                    new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"},
                    null, 0, 5000, 1, 1);
        }
        if (function == 1035) {
            payChannel = new PayChannel("zfb",
                    "支付宝", 0, 100, 10000000, "确认无误后去支付宝付款",
                    "去支付宝付款", 1.0f, "360bi",
                    new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"},
                    null, 0, 5000, 1, 1);
        }
        selectChannel(payChannel, function);
    }

    private void pollPayResult(final String orderId) {
        LoadingDialog.INSTANCE.show(activity, "正在查询支付结果...");
        OrderService.queryPayResult(activity, SdkConfig.getAppKey(), orderId, payIntent.getStringExtra("access_token"), new OrderService.OrderCallback() {
            @Override
            public void onResult(int resultCode, String msg, OrderResponse.OrderResult result) {
                LoadingDialog.INSTANCE.dismiss();
                // Maps result codes: 0 is success, 1 is failure, 2 is still ongoing, and anything
                // else is LOCERROR.
                PayConstants.PayStatus payResultStatus;
                if (resultCode == 1) {
                    payResultStatus = PayConstants.PayStatus.FAILURE;
                } else if (resultCode == 0) {
                    payResultStatus = PayConstants.PayStatus.SUCCESS;
                } else if (resultCode == 2) {
                    payResultStatus = PayConstants.PayStatus.ONGOING;
                } else {
                    payResultStatus = PayConstants.PayStatus.LOCERROR;
                }
                // Set before handlePayResponse so that handling sees the polled order result.
                orderCallback = result;
                PayLog.debug(logTag, "轮询结果resultCode=" + resultCode);
                PayLog.debug(logTag, "轮询结果resultMsg=" + msg);
                PayLog.debug(logTag, "轮询结果result=" + result);
                handlePayResponse(payResultStatus, orderId, msg);
                DebugLog.log("jw", "result code:" + resultCode + ",msg:" + msg + ",result:" + result);
                // Pay-time end events are reported only for the ZFB_DAIKOU channel.
                if ("ZFB_DAIKOU".equals(payChannel.getCode())) {
                    if (payResultStatus == PayConstants.PayStatus.SUCCESS) {
                        PayTimeTracker.reportPayTime(activity, true, "pay_daikou_end_succ", true, true, null);
                    } else {
                        PayTimeTracker.reportPayTime(activity, true, "pay_daikou_end_fail", true, false, msg);
                    }
                }
            }
        });
    }

    boolean pending;

    private OrderResponse.OrderResult orderCallback;

    private Handler handler;

    private BoundBankCard orderInfo;

    private ArrayList boundCards;

    private OrderQueryTask orderQueryTask;

    private boolean bindedCardFlag = false;

    // Builds the channel-specific parameters; channels that pass their data through the intent get null.
    private final String[] buildPayParams(String... params) {
        resetPayState();
        String bankCode = getBankCode();
        String[] payParams = null;
        if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
            // A first param of "do_pay_confirm" marks the confirm step. That step sends a 4-slot
            // array: ad url, SMS code, password, and a null last slot. Any other first param, or
            // none, builds the full 17-slot order.
            if (!"do_pay_confirm".equalsIgnoreCase(DisplayUtils.getItem(0, params))) {
                payParams = new String[17];
                if(isCardBound()) {
                    payParams[0] = orderInfo.getBindId();
                    payParams[1] = orderInfo.getTailNumber();
                    payParams[4] = orderInfo.getCardNo();
                    payParams[9] = orderInfo.getPhone();
                    payParams[10] = orderInfo.getFrontNo();
                    bindedCardFlag = true;
                } else {
                    cardDetailInputor.fillParams(payParams);
                    bindedCardFlag = false;
                }
                payParams[5] = String.valueOf(getPayAmount2());
                payParams[12] = cardDetailInputor.getExtraParam();
                // The coupon is attached only when the amount reaches the limit. For example, a
                // limit of 1000 with an amount of 999 sends no coupon.
                if (isCouponEnabled() && getPayAmount2() >= getCouponLimit()) {
                    payParams[13] = couponId;
                    payParams[14] = couponAmount2;
                }
                if (isQcoinEnabled() && isUseQcoin()) {
                    payIntent.putExtra("use_qihoobi", isUseQcoin());
                    payParams[15] = String.valueOf(getQcoinAmount());
                    payParams[16] = payMessage;
                }
            } else {
                payParams = new String[4];
                payParams[0] = adUrl;
                if (smsVerifyBox != null) {
                    payParams[1] = smsVerifyBox.getInputText();
                }
                payParams[2] = cardDetailInputor.getFieldValue(PayCardDetailInputor.PWD_ID);
            }
            // The confirm step never sets bindedCardFlag, so the stat event there reflects the
            // card choice from the previous call.
            if (bindedCardFlag) {
                QHStatDo.event("360sdk_bank_card_binded_card_pay_click", null);
                ActionReporter.report(activity, "360sdk_pay_binded_bankcard_click");
            } else {
                QHStatDo.event("360sdk_bank_card_new_card_pay_click", null);
                ActionReporter.report(activity, "360sdk_pay_new_bankcard_click");
            }
        } else if ("zfb".equalsIgnoreCase(bankCode)) {
            QHStatDo.event("360sdk_alipay_pay_click", null);
            ActionReporter.report(activity, "360sdk_pay_alipay_click");
            payIntent.putExtra("pay_amount", String.valueOf(getPayAmount2()));
            // When signing was agreed, the Alipay payment goes out as "ZFB_DAIKOU"; otherwise it
            // goes out as "MOBILE_ZFB".
            payIntent.putExtra("bank_code", aliPaySignAgreed ? "ZFB_DAIKOU" : "MOBILE_ZFB");
            if (isCouponEnabled() && getPayAmount2() >= getCouponLimit()) {
                payIntent.putExtra("coupon_id", couponId);
                payIntent.putExtra("coupon_amount", couponAmount2);
            }
            if (isQcoinEnabled() && isUseQcoin()) {
                payIntent.putExtra("use_qihoobi", isUseQcoin());
                payIntent.putExtra("qihoo_amount", String.valueOf(getQcoinAmount()));
                payIntent.putExtra("pay_token", payMessage);
            }
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
            QHStatDo.event("360sdk_weixin_pay_click", null);
            ActionReporter.report(activity, "360sdk_pay_wxpay_click");
            payIntent.putExtra("pay_amount", String.valueOf(getPayAmount2()));
            payIntent.putExtra("bank_code", "MOBILE_WEIXIN");
            if (isCouponEnabled() && getPayAmount2() >= getCouponLimit()) {
                payIntent.putExtra("coupon_id", couponId);
                payIntent.putExtra("coupon_amount", couponAmount2);
            }
            if (isQcoinEnabled() && isUseQcoin()) {
                payIntent.putExtra("use_qihoobi", isUseQcoin());
                payIntent.putExtra("qihoo_amount", String.valueOf(getQcoinAmount()));
                payIntent.putExtra("pay_token", payMessage);
            }
        } else if ("JCARD".equalsIgnoreCase(bankCode) || "MOBILE_CARD".equalsIgnoreCase(bankCode)) {
            // Uses the grid selection if one exists, otherwise the channel default. Only
            // MOBILE_CARD sends it (slot 2); for JCARD, slot 2 stays null.
            String selectValue = amountGrid != null && !TextUtils.isEmpty(amountGrid.getSelectedAmount()) ? amountGrid.getSelectedAmount() : "" + payChannel.getDefaultAmount();
            ActionReporter.report(activity, "360sdk_pay_mobilecard_click");

            payIntent.putExtra("pay_amount", String.valueOf(getPayAmount2()));
            payIntent.putExtra("bank_code", bankCode);
            payParams = new String[3];
            if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
                // Spaces are stripped from card number and password, so "1234 5678" is sent as
                // "12345678".
                payParams[0] = cardInfoInputor.getInputValue(PayCardInfoInputor.CARD_NO_ID).replace(" ", "");
                payParams[1] = cardInfoInputor.getInputValue(PayCardInfoInputor.CARD_PWD_ID).replace(" ", "");
                payParams[2] = selectValue;
            } else {
                payParams[0] = jcardInputor.getInputValue(PayCardInfoInputor.CARD_NO_ID).replace(" ", "");
                payParams[1] = jcardInputor.getInputValue(PayCardInfoInputor.CARD_PWD_ID).replace(" ", "");
            }
        } else if ("360bi".equalsIgnoreCase(bankCode)) {
            QHStatDo.event("360sdk_360bi_pay_click", null);
            // Unlike the other channels, Q-coin amount and token are always sent here, with no
            // check of isUseQcoin.
            payIntent.putExtra("pay_amount", String.valueOf(getPayAmount2()));
            payIntent.putExtra("qihoo_amount", String.valueOf(getQcoinAmount()));
            payIntent.putExtra("pay_token", payMessage);
            if (isCouponEnabled() && getPayAmount2() >= getCouponLimit()) {
                payIntent.putExtra("coupon_id", couponId);
                payIntent.putExtra("coupon_amount", couponAmount2);
            }
        }
        // Params are dumped only in debug builds.
        if (TraceLogger.DEBUG && payParams != null) {
            for (int i = 0; i < payParams.length; i++) {
                PayLog.debug(logTag, "params[", Integer.valueOf(i), "]= ", payParams[i]);
            }
        }
        // The amount is saved on every path, including unknown bank codes, which return null
        // params.
        LoginPrefs.saveAmount(activity.getApplicationContext(), Long.valueOf(getPayAmount2()));
        return payParams;
    }

}
