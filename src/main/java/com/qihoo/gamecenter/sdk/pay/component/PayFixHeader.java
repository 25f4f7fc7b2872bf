package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;

/**
 * The head of a fixed-amount payment: the amount, the 360 coins that may pay part of it (with a
 * box to use them) and the coupon row. Whatever coins and coupon take, the rest (in fen) goes
 * to the amount listener.
 */
public class PayFixHeader extends LinearLayout {

    public interface OnGoldsChangedListener {
        void onGoldsChanged();
    }

    private final TextView amountView;
    private final CheckBox goldsBox;
    private final TextView couponView;
    private OnGoldsChangedListener goldsListener;
    private PayCallback amountListener;
    private ActionCallback actionCallback;
    private int payType;
    private long golds;
    private long amount;
    private long couponAmount;

    public PayFixHeader(Activity activity, Intent payIntent, Activity host) {
        super(activity);
        setOrientation(VERTICAL);
        amountView = new TextView(activity);
        amountView.setTextColor(0xFF333333);
        goldsBox = new CheckBox(activity);
        goldsBox.setTextColor(0xFF333333);
        goldsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                notifyAmount();
                if (goldsListener != null) {
                    goldsListener.onGoldsChanged();
                }
            }
        });
        couponView = new TextView(activity);
        couponView.setTextColor(0xFF0088CC);
        addView(amountView, -1, -2);
        addView(goldsBox, -1, -2);
        addView(couponView, -1, -2);
    }

    /** 65281 landscape, 65282 portrait. */
    public void setPayType(int payType) {
        this.payType = payType;
        setOrientation(payType == 65281 ? HORIZONTAL : VERTICAL);
    }

    public void setOnGoldsChangedListener(OnGoldsChangedListener listener) {
        this.goldsListener = listener;
    }

    public void setOnCurrentPayAmountChangeListsener(PayCallback listener) {
        this.amountListener = listener;
    }

    /** The owner's callback for the header's buttons. */
    public void setActionCallback(ActionCallback callback) {
        this.actionCallback = callback;
    }

    public void setOnClickVouchersListener(View.OnClickListener listener) {
        couponView.setOnClickListener(listener);
    }

    /** The user's 360 coins, in fen. */
    public void set360Golds(long golds) {
        this.golds = golds;
        goldsBox.setText("使用360币（余额" + golds / 100 + "元）");
    }

    public void set360GoldsCheck(boolean checked) {
        goldsBox.setChecked(checked);
    }

    /**
     * Shows the order: coins are offered for a payment (not a recharge) that takes them, unless
     * hidden or the order's source forbids it; the coupon row for one that takes coupons.
     */
    public void update(long amount, boolean payment, boolean couponEnabled, boolean qcoinEnabled,
            String couponState, long couponAmount, boolean hideGolds, boolean specialSource) {
        this.amount = amount;
        this.couponAmount = couponEnabled ? couponAmount : 0;
        amountView.setText("金额：" + amount / 100 + "." + String.format("%02d", amount % 100) + "元");
        boolean goldsShown = payment && qcoinEnabled && !hideGolds && !specialSource && golds > 0;
        goldsBox.setVisibility(goldsShown ? VISIBLE : GONE);
        if (!goldsShown) {
            goldsBox.setChecked(false);
        }
        couponView.setVisibility(payment && couponEnabled ? VISIBLE : GONE);
        couponView.setText(this.couponAmount > 0 ? "代金券抵" + this.couponAmount / 100 + "元"
                : TextUtils.isEmpty(couponState) ? "无可用代金券" : "选择代金券");
        notifyAmount();
    }

    public boolean isUseQcoin() {
        return goldsBox.getVisibility() == VISIBLE && goldsBox.isChecked();
    }

    /** The coins (in fen) that pay part of the amount. */
    public long getQcoinAmount() {
        return isUseQcoin() ? Math.max(0, Math.min(golds, amount - couponAmount)) : 0;
    }

    private void notifyAmount() {
        if (amountListener != null) {
            amountListener.onPayAmountChanged(Math.max(0, amount - couponAmount - getQcoinAmount()));
        }
    }
}
