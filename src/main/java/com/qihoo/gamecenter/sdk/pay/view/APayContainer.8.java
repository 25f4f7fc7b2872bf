package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayHeaderBalanceView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.sdkplugging.event.EventReporter;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class APayContainer extends LinearLayout implements View.OnClickListener, PayCallback {
    public static String couponHas = "coupon_has";
    public static String couponHasSelect = "coupon_has_select";
    public static String couponNo = "coupon_no";
    protected static String currentCouponState;
    private int coverType;
    private BoundBankCard orderInfo;
    private ArrayList boundCards;
    private LinearLayout signLayout;
    private LinearLayout bankInfoLayout;
    private LinearLayout cardContainer;
    private LinearLayout contentLayout;
    private PaySMSVerifyBox smsVerifyBox;
    private ChangePayTypeView changePayTypeView;
    private PayCardInfoInputor cardInfoInputor;
    private PayCardInfoInputor jcardInputor;
    private PayHeaderBalanceView balanceView;
    protected int payType;
    private PayCardDetailInputor cardDetailInputor;
    private ActionCallback inputCallback;
    private ImageView adImageView;
    private String fallbackOrderId;
    private Drawable adDrawable;
    protected long orderId;
    protected CustButton payButton;
    protected Intent payIntent;
    protected Activity activity;
    protected PayChannel payChannel;
    protected String couponId2;
    protected String couponAmount2;
    protected String couponLimit;
    protected ViewPagerTabView tabView;
    protected PayTypeView payTypeView;
    protected ArrayList channelList;
    protected String mTag = "APayContainer";
    protected boolean isVertical = false;
    private PayDialog payDialog = null;
    protected boolean isEnableCoupon = true;
    protected boolean amountEditable = true;
    protected HashMap dataMap;
    private long amountLimit;
    protected View contentView;
    boolean pending;
    private boolean pendingFlag;
    protected PayResources resources;
    private TipView tipHolder;

    /**
     * Returns false whenever submitting must stop: over the channel limit, bad card input, pending
     * card verification, or a hand-over to 360bi recharge.
     */
    protected boolean checkPayAmount() {
        String bankCode = getBankCode();

        Pair message = null;

        if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {

            // Net amount still to pay is the order amount, minus the coupon (only when set and the
            // amount reaches its limit), minus 360 coins when used. For example 1000 - 200 - 300 =
            // 500. couponAmount2 must be an integer string, or parseLong throws.
            long amount = getPayAmount2()
                    - (!TextUtils.isEmpty(couponAmount2) && getPayAmount2() >= getCouponLimit() ? Long.parseLong(couponAmount2) : 0L)
                    - (isUseQcoin() ? getQcoinAmount() : 0L);

            // A positive net amount is checked against the channel maximum. When coupon and coins
            // cover everything, the gross amount is checked instead.
            if ((amount > 0 && amount > payChannel.getMaxAmount())
                    || (amount <= 0 && payChannel.getMaxAmount() < getPayAmount2())) {
                ToastUtils.show(activity, "支付金额过大，请更改金额或使用其它支付");
                return false;
            }
            // A card that passes the input checks but is not yet verified (status 0) starts
            // verification and blocks this submit. The user has to press pay again after
            // verification.
            if (cardDetailInputor.isInputMode()) {
                message = cardDetailInputor.checkInput();
                if (message == null) {
                    if (cardDetailInputor.getVerifyStatus() == 0) {
                        cardDetailInputor.verifyBankCard(cardDetailInputor.getCardNo(),
                                getQihooUserId(), getAccessToken());
                        return false;

                    }
                }
            }
        } else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
            message = cardInfoInputor.checkInput();
        } else if ("JCARD".equalsIgnoreCase(bankCode)) {
            message = jcardInputor.checkInput();
        }
        // The pair holds the view to focus first and the tip text second.
        if (message != null) {
            ((View) message.first).requestFocus();
            showTip((String) message.second, (View) message.first);
            return false;
        }
        if (balanceView != null) {
            long balance = balanceView.getBalance();
            // Not enough 360bi balance: hand the order over to the 360bi recharge flow
            if (balanceView.isBalanceShown() && balance < getPayAmount2() && "360bi".equalsIgnoreCase(bankCode)
                    && getPayAmount2() > getAmountLimit() * 100L + (!TextUtils.isEmpty(couponAmount2) && getPayAmount2() >= getCouponLimit() ? Long.valueOf(couponAmount2) : 0L)) {
                PayLog.debug(mTag, "360bi支付金额:" + getPayAmount2());
                // These extras must be set before commit, because the builder reads the order from
                // payIntent.
                payIntent.putExtra("amount", String.valueOf(getPayAmount2()));
                payIntent.putExtra("coupon_id", couponId2);
                payIntent.putExtra("coupon_amount", couponAmount2);
                new PayOrderTemporary.OrderBuilder(payIntent).commit();
                PayLog.debug(mTag, "PayOrderTemporary.commit.apporder_id:" + payIntent.getStringExtra("app_order_id"));
                payIntent.putExtra("is_in_sdk_call", true);
                payIntent.putExtra("function_code", 1029);
                activity.startActivity(payIntent);
                // This screen ends and false is returned, so onClick submits nothing. The order
                // goes on in the started activity.
                activity.finish();
                return false;
            }
        }
        // This runs for every channel, so BANK_QUICKPAY passes the same limit check twice.
        long amount = getPayAmount2()
                - (!TextUtils.isEmpty(couponAmount2) && getPayAmount2() >= getCouponLimit() ? Long.parseLong(couponAmount2) : 0L)
                - (isUseQcoin() ? getQcoinAmount() : 0L);

        if ((amount > 0 && amount > payChannel.getMaxAmount())
                || (amount <= 0 && payChannel.getMaxAmount() < getPayAmount2())) {
            ToastUtils.show(activity, "支付金额过大，请更改金额或使用其它支付");
            return false;
        }

        return true;
    }

    public void refresh() {
        reloadBoundCards();
        updatePayView();
        refreshAliPayStatus(payChannel);
    }

    public void reset() {
        finishWithResult();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideTip();
        }

        return super.dispatchTouchEvent(event);
    }

    public int getSelectedIndex() {
        return coverType;
    }

    public void onPayTypeChanged() {

    }

    /**
     * reset() runs first so a result is delivered before the activity closes. finish() is skipped
     * if it is already finishing.
     */
    public void finishOnException() {
        PayLog.debug(mTag, "onExceptionFinish");
        reset();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        DispatcherPay.clearActivity();
    }

    protected final void dismissSmsVerify() {
        if (smsVerifyBox != null) {
            smsVerifyBox.refreshTips();
        }
    }

    protected void fillCardDetail() {
        addSubmitButton(cardDetailInputor.getCardEditText());
    }

    /**
     * Views left from the previous channel are cleared first, so only this channel's tips, rows
     * and inputs remain.
     */
    public void setHorizontalPayType(PayChannel channel) {
        hideTip();
        contentLayout.setVisibility(VISIBLE);
        signLayout.setVisibility(VISIBLE);
        setTipText(signLayout, new String[0]);
        resetBankCardViews();
        fillRow(bankInfoLayout, new String[0]);
        adImageView.setVisibility(GONE);

        payChannel = channel;
        String type = channel.getBankCode();
        if (!"zfb".equalsIgnoreCase(type)) {
            payButton.setText(channel.getButtonText());
        } else {
            refreshAliPayStatus(channel);
        }
        // Coupon and amount editing start off and are turned back on only by a known bank code
        // whose channel flags allow them. Unknown codes leave both off.
        isEnableCoupon = false;
        amountEditable = false;

        boolean isEableCoupon = isCouponEnabled();
        boolean isEnableQcoin = isQcoinEnabled();
        PayLog.debug("APayContainer", "setQihooPayType_bankCode:" + type);
        PayLog.debug("APayContainer", "setQihooPayType_isEableCoupon+isEnableQcoin:" + isEableCoupon + isEnableQcoin);

        String pageKey;
        if ("BANK_QUICKPAY".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            if (isEnableQcoin) {
                amountEditable = true;
            }
            addSubmitButton((ViewGroup) contentLayout);
            reloadBoundCards();

            pageKey = boundCards == null || boundCards.isEmpty()
                    ? "360sdk_bank_card_show" : "360sdk_bank_card_binded_show";
            QHStatDo.event(pageKey, null);
        } else if ("zfb".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            if (isEnableQcoin) {
                amountEditable = true;
            }
            updateAlipayTips(signLayout);
            pageKey = "360sdk_alipay_show";
            QHStatDo.event(pageKey, null);
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            if (isEnableQcoin) {
                amountEditable = true;
            }

            setTipText(signLayout, new String[]{channel.getTips()});
            pageKey = "360sdk_weixin_show";
            QHStatDo.event(pageKey, null);

        } else if ("MOBILE_CARD".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            if (isEnableQcoin) {
                amountEditable = true;
            }
            QHStatDo.event("360sdk_mobile_card_show", null);

            setTipText(signLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_mobile_card_tips), ""});
            fillRow(bankInfoLayout, channel.getTips());
            addCardInput(contentLayout, channel);
        } else if ("JCARD".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            if (isEnableQcoin) {
                amountEditable = true;
            }
            QHStatDo.event("360sdk_jcard_show", null);
            addJcardInput(contentLayout);
            setTipText(signLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_jcard_input_tips)});
        } else if ("360bi".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            if (isEnableQcoin) {
                amountEditable = true;
            }
            PrefsUtils.putBoolean(activity, "act_config_is_show", false);
            QHStatDo.event("360sdk_360bi_show", null);

            fillRow(bankInfoLayout, channel.getTips());

            // The activity picture is shown only if a copy already sits in the cache dir under the
            // MD5 of its path. Nothing is downloaded here, and an empty path leaves the image
            // hidden.
            String path_ = payIntent.getStringExtra("ad_pic");
            PayLog.debug(mTag, "add 360bi type： path_:");
            if (!TextUtils.isEmpty(path_)) {//活动图片有效
                String fileName_ = activity.getCacheDir() + "/" + Md5Util.md5(path_);
                File file = new File(fileName_);
                if (!file.exists()) {//活动图片未缓存
                    adImageView.setVisibility(GONE);
                } else {
                    PayLog.debug(mTag, "act_pic is exists");
                    adDrawable = Drawable.createFromPath(fileName_);
                    adImageView.setImageDrawable(adDrawable);
                    adImageView.setVisibility(VISIBLE);
                    pageKey = "360sdk_pay_center_360bi_act_pic_show";
                    QHStatDo.event(pageKey, null);
                }
            }
        }

        updatePayView();
        onPayTypeChanged();
    }

    /**
     * Recomputes tips, button text and coupon state from the current amount, coupon, coins and
     * channel. Call it after any of these change.
     */
    protected final void updatePayView() {
        String couponState;
        if (isRecharge() || isSpecialOrderSource()) {
            couponState = couponNo;
        } else {
            long payAmount = getPayAmount2();
            // The coupon counts only when set, when the amount reaches its limit and when the
            // channel allows coupons. DisplayUtils.parseLong is used here rather than
            // Long.parseLong.
            long couponDiscount = TextUtils.isEmpty(couponAmount2) || payAmount - getCouponLimit() < 0 || !isCouponEnabled()
                    ? 0 : DisplayUtils.parseLong(couponAmount2);
            long qcoinDiscount = !isUseQcoin() || !isQcoinEnabled() ? 0 : getQcoinAmount();
            if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
                if (payType == 65281) {
                    // contentLayout is read from the page before signLayout is overwritten with
                    // child 0. Swapping these two lines would read the wrong child.
                    signLayout = getPageContent("BANK_QUICKPAY");
                    contentLayout = (LinearLayout) signLayout.getChildAt(1);
                    signLayout = (LinearLayout) signLayout.getChildAt(0);
                }
                // The balance, coupon and 360 coins do not cover the amount: another payment is needed
                if (payAmount > qcoinDiscount + couponDiscount || AmountUtils.isSpecialAmount(payAmount)) {
                    if (contentLayout != null) {
                        contentLayout.setVisibility(VISIBLE);
                    }
                    setKeyboardPadding(true);
                    signLayout.setVisibility(VISIBLE);
                    // With no bound card the user gets a new-card prompt. A bound card with a
                    // detail is paid directly, and one with an empty detail must be filled in
                    // first.
                    if (orderInfo == null || !TextUtils.isEmpty(orderInfo.getDetail())) {
                        if (orderInfo != null) {
                            setTipText(signLayout, new String[]{"使用已关联的银行卡进行支付"});
                            payButton.setText(payChannel.getButtonText());
                            int selected = boundCards == null ? 0 : boundCards.indexOf(orderInfo);
                            // indexOf gives -1 when orderInfo is not in the list, so the first
                            // entry is selected then.
                            changePayTypeView.setOnSelected(selected == -1 ? 0 : selected);
                        } else {
                            setTipText(signLayout, new String[]{"支持工、招、建、中、农等主流银行卡"});
                            payButton.setText("下一步");
                        }
                    } else {
                        setTipText(signLayout, new String[]{"填写银行卡详细信息"});
                        payButton.setText("下一步");
                    }
                } else {
                    setTipText(signLayout, new String[]{"余额充足，可用余额支付"});
                    if (contentLayout != null) {
                        contentLayout.setVisibility(GONE);
                        fillCardDetail();
                    }
                    setKeyboardPadding(false);
                    payButton.setText("立即支付");
                }
            } else if ("zfb".equalsIgnoreCase(getBankCode()) ||
                    "MOBILE_WEIXIN".equalsIgnoreCase(getBankCode())) {
                if (payAmount > qcoinDiscount + couponDiscount || AmountUtils.isSpecialAmount(payAmount)) {
                    setTipText(signLayout, new String[]{payChannel.getTips()});
                    payButton.setText(payChannel.getButtonText());
                } else {
                    setTipText(signLayout, new String[]{"余额充足，可用余额支付"});
                    payButton.setText("立即支付");
                }
            }
            // Coupons show as selected only when a discount actually applies. With no coupon list,
            // or for recharge and special-source orders, no coupon state is shown.
            if (channelList != null && channelList.size() > 0) {
                couponState = couponDiscount > 0 ? couponHasSelect : couponHas;
            } else {
                couponState = couponNo;
            }
        }

        // This field is static, so the last container to update sets the state seen by all
        // instances.
        currentCouponState = couponState;
        onPayTypeChanged(currentCouponState);
    }

    protected final boolean isNeedInit() {
        return true;
    }

    protected final String getQihooUserId() {
        return payIntent.getStringExtra("qihoo_user_id");
    }

    protected final String getAccessToken() {
        return payIntent.getStringExtra("access_token");
    }

    protected final String getBankCode() {
        // Returns an empty string with no channel, so every bank-code comparison falls through.
        return payChannel == null ? "" : payChannel.getBankCode();
    }

    protected final boolean isCouponEnabled() {
        return payChannel != null && payChannel.getCouponFlag() == 1;
    }

    @Override
    public final void onClick(View view) {

        // An empty button text means the view is not ready for payment, so clicks are ignored.
        if (payButton == null || TextUtils.isEmpty(payButton.getText())) {
            return;
        }
        hideKeyboard(view);
        payButton.setVisibility(VISIBLE);
        // Amount and input checks run before the network check, so input tips show even when
        // offline.
        if (!checkPayAmount()) return;

        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.show(activity, "网络环境不通");
            return;
        }

        String type = getBankCode();
        boolean isQuickPay = "BANK_QUICKPAY".equalsIgnoreCase(type);
        boolean hasQcoin = isQcoinEnabled();
        // Quick pay always, and 360-coin payments of a non-special amount, go through verification
        // first. Everything else pays directly.
        if (isQuickPay || (hasQcoin && !AmountUtils.isSpecialAmount(getPayAmount2()))) {
            verifyPayment();
        } else {
            pay(new String[0]);
        }
        CommonLog.info("UsePluginWebSocket", "母体支付提交");

        // The submit event is reported on every click that passes the checks, whichever path was
        // taken. pay_type is -1 when no function_code extra is present.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("cp_order_id", payIntent.getStringExtra("app_order_id"));
        map.put("amount", payIntent.getStringExtra("amount"));
        map.put("product_id", payIntent.getStringExtra("product_id"));
        map.put("product_name", payIntent.getStringExtra("product_name"));
        map.put("pay_time", System.currentTimeMillis() + "");
        map.put("pay_type", payIntent.getIntExtra("function_code", -1) + "");
        EventReporter.report("pay_submit", map);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Handle the new layout once the current layout pass is over
        post(new Runnable() {
            @Override
            public void run() {
                APayContainer.this.afterLayout(changed, left, top, right, bottom);
            }
        });
    }

    protected final boolean isQcoinEnabled() {
        return payChannel != null && payChannel.getQcoinFlag() == 1;
    }

    protected final boolean isPortrait() {
        return payIntent.getBooleanExtra("screen_orientation", true);
    }

    /**
     * Parsed from the intent on every call, so a changed "amount" extra takes effect at once.
     */
    protected long getPayAmount2() {
        return DisplayUtils.parseLong(payIntent.getStringExtra("amount"));
    }

    protected long getCouponLimit() {
        // No limit means 0, so any amount qualifies for the coupon. A non-numeric limit makes
        // parseLong throw.
        return TextUtils.isEmpty(couponLimit) ? 0 : Long.parseLong(couponLimit);
    }

    /**
     * All three values are kept as strings and parsed on use. amount and amountLimit must be
     * integer strings.
     */
    public void setCouponInfo(String id, String amount, String amountLimit) {
        couponId2 = id;
        couponAmount2 = amount;
        couponLimit = amountLimit;
    }

    public final void setCouponInfoList(ArrayList couponList) {
        channelList = couponList;
    }

    public void setOnBtnClickListener(ActionCallback callback) {
        inputCallback = callback;
    }

    public abstract void setOnClickVouchersListener(View.OnClickListener l);

    public void setPayorderId(String order_id) {
        fallbackOrderId = order_id;
    }

    public void setQihooPayType(PayChannel channel) {
        // 65281 selects the vertical layout path. Any other value uses the horizontal one.
        if (payType == 65281) {
            setVerticalPayType(channel);
        } else {
            setHorizontalPayType(channel);
        }

    }

    public void setSigning(boolean flag) {
        pendingFlag = flag;
    }

    public final void setUserInputAmount(long amount) {
        orderId = amount;
    }

    /**
     * Unlike the horizontal path, this one does not reset amountEditable or hide the current tip.
     */
    public void setVerticalPayType(PayChannel channel) {
        payChannel = channel;
        String type = channel.getBankCode();
        if (!"zfb".equalsIgnoreCase(type)) {
            payButton.setText(channel.getButtonText());
        } else {
            refreshAliPayStatus(channel);
        }
        isEnableCoupon = false;

        boolean isEableCoupon = channel.getCouponFlag() == 1;
        PayLog.debug("APayContainer", "setQihooPayType_isEableCoupon:" + isEableCoupon);

        if ("BANK_QUICKPAY".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            reloadBoundCards();

            String pageKey = boundCards == null || boundCards.isEmpty()
                    ? "360sdk_bank_card_show" : "360sdk_bank_card_binded_show";
            QHStatDo.event(pageKey, null);
        } else if ("zfb".equalsIgnoreCase(type)) {
            if (payType == 65281) {
                signLayout = getPageContent("zfb");
                signLayout = (LinearLayout) signLayout.getChildAt(0);
            }
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            String pageKey = "360sdk_alipay_show";
            QHStatDo.event(pageKey, null);
        } else if ("MOBILE_CARD".equalsIgnoreCase(type)) {
            QHStatDo.event("360sdk_mobile_card_show", null);
            if (payType == 65281) {
                signLayout = getPageContent("MOBILE_CARD");
                signLayout = (LinearLayout) signLayout.getChildAt(0);
            }
            setTipText(signLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_mobile_card_tips), ""});
            fillRow(bankInfoLayout, channel.getTips(), StringResources.getString(StringResources.StringKey.pay_learn_more));
            cardInfoInputor.setVisibility(VISIBLE);
            cardInfoInputor.requestFocus();

        } else if ("JCARD".equalsIgnoreCase(type)) {
            QHStatDo.event("360sdk_jcard_show", null);
            if (payType == 65281) {
                signLayout = getPageContent("JCARD");
                signLayout = (LinearLayout) signLayout.getChildAt(0);
            }
            setTipText(signLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_jcard_input_tips)});
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(type)) {
            if (payType == 65281) {
                signLayout = getPageContent("MOBILE_WEIXIN");
                signLayout = (LinearLayout) signLayout.getChildAt(0);
            }
            String pageKey = "360sdk_weixin_show";
            QHStatDo.event(pageKey, null);
        }

        updatePayView();
        onPayTypeChanged();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The CVV2 field is cleared whenever the container stops being visible, so it is not kept
        // while hidden.
        if (visibility != VISIBLE) {
            cardDetailInputor.setValue(PayCardDetailInputor.CVV2_ID, "");
        }
    }

    protected boolean isRecharge() {
        return payIntent.getBooleanExtra("isRecharge", false);
    }

    protected boolean isSpecialOrderSource() {
        return "1".equals(payIntent.getStringExtra("order_source"));
    }

    public final void hideTip() {
        // tipHolder must be created before any touch or channel switch, since both call this.
        tipHolder.detach();
    }

    protected long getAmountLimit() {
        return amountLimit;
    }

    protected abstract boolean isUseQcoin();

    protected abstract long getQcoinAmount();

    protected void initVouchersClick() {
        // Hands the current coupon, its limit and the amount to the coupon screen through
        // payIntent.
        setOnClickVouchersListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_change_coupon_click", null);
                payIntent.putExtra("coupon_id", couponId2);
                payIntent.putExtra("coupon_amount", couponAmount2);
                payIntent.putExtra("coupon_limit", couponLimit);
                payIntent.putExtra("pay_amount", String.valueOf(getPayAmount2()));
                AppInstallChecker.launch(activity, payIntent);
            }
        });
    }

    public class QihooBiChargeTipImageView extends ImageView {

        public QihooBiChargeTipImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Height is fixed at 78/481 of the width. For example 481 gives 78 and 962 gives 156,
            // with integer division truncating.
            int h = w * 78 / 481;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private class TipView {
        private FrameLayout container;
        private TextView label;

        private TipView(Context context) {
            container = new FrameLayout(context);
            label = new TextView(context);
            // -1 is opaque white as an ARGB colour.
            label.setTextColor(-1);
            label.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            label.setTextSize(1, DisplayUtils.dip2px(context, 15.0F));
            label.setGravity(Gravity.CENTER_VERTICAL);
            APayContainer.this.resources.apply(label, -1073741775);
            container.addView(label, new FrameLayout.LayoutParams(-2, -2));
        }

        /**
         * This does nothing harmful when the tip is not attached. Padding is reset so the next
         * showTip starts from zero.
         */
        private void detach() {
            container.setPadding(0, 0, 0, 0);
            ViewParent parent = container.getParent();
            if ((parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(container);
            }
        }

        private void showTip(String message, ViewGroup parent) {
            label.setText(message);
            // A view can have only one parent, so it is removed from any earlier one first.
            // Otherwise addView throws IllegalStateException.
            ViewParent parentView = container.getParent();
            if ((parentView instanceof ViewGroup)) {
                ((ViewGroup) parentView).removeView(container);
            }
            parent.addView(container);
        }
    }

    public interface ListCallback {
        void onResult(List list);
    }
}
