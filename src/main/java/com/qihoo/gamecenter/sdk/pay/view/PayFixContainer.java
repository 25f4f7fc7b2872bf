/*
 * Fills the container's pay area with a PayFixHeader and keeps that header in step with the
 * container's amount, coupon and pay-type state through updateFixHeader. createPayView builds the
 * header, wires its gold-change listener, and starts a balance query when a "360bi" channel is
 * offered. Later pay-type and coupon changes also call updateFixHeader(false). Q-coin queries and
 * button or voucher listeners are passed on to the header, with defaults when it does not exist.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.component.PayFixHeader;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelLoader;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.ArrayList;
import java.util.List;

public class PayFixContainer extends APayContainer {

    private PayFixHeader payFixHeader;

    public PayFixContainer(Activity activity, Intent payIntent, Handler quiteHandler, ArrayList couponList, PayTypeView payType) {
        super(activity, payIntent, quiteHandler, couponList, payType);
    }

    /**
     * Reloads the channel list from the Intent and returns true on the first non-null channel
     * whose type is "360bi", ignoring case. It returns false for a null list or when no channel
     * matches.
     */
    protected boolean initAliPayDaiKou() {
        List list = PayChannelLoader.load(activity, payIntent);
        if (list == null) {
            return false;
        }
        for (PayChannel type : (List<PayChannel>) list) {
            if (type != null && "360bi".equalsIgnoreCase(type.getPayType())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected View createPayView(int bottomMargin) {
        LinearLayout.LayoutParams fixHeaderParams = createLayoutParams(new int[]{LinearLayout.LayoutParams.MATCH_PARENT});
        fixHeaderParams.bottomMargin = bottomMargin;
        payFixHeader = new PayFixHeader(activity, payIntent, this.activity);
        payFixHeader.setPayType(payType);
        payFixHeader.setLayoutParams(fixHeaderParams);
        payFixHeader.setOnGoldsChangedListener(new PayFixHeader.OnGoldsChangedListener() {
            @Override
            public void onGoldsChanged() {
                // The container's pay view is refreshed before the header, so the header then
                // reads the updated amounts.
                updatePayView();//冲值介面刷新

                if (payFixHeader != null) {
                    PayLog.log("PayFixContainer", "PayFixHeader.OnGoldsChangedListener changed");
                    updateFixHeader(false);
                }
            }
        });

        // Starts at 0 and unchecked; with the "360bi" channel the user's balance (in coins, kept
        // in fen) is asked for. The first update passes true to hide that amount.
        payFixHeader.set360Golds(0);
        payFixHeader.set360GoldsCheck(false);
        updateFixHeader(true);
        if (initAliPayDaiKou()) {
            new BalanceQueryTask(activity, new CallbackRegistry.HttpCallback<BalanceQueryTask.BalanceResult>() {
                @Override
                public void onResult(int code, String message, BalanceQueryTask.BalanceResult result) {
                    // The header is changed only when code is 0, a result exists and it reports
                    // success. Any failure leaves the initial 0 in place. For example, a balance
                    // of 5 is stored as 500.
                    if (code == 0 && result != null && result.isSuccess()) {
                        payFixHeader.set360Golds(result.getBalance() * 100);
                        updateFixHeader(false);
                    }
                }
            }).execute(getQihooUserId(), payIntent.getStringExtra("access_token"));
        }
        payFixHeader.setOnCurrentPayAmountChangeListsener(this);
        return payFixHeader;
    }

    @Override
    protected void onPayTypeChanged(String channelType) {
        PayLog.log("PayFixContainer", "onCouponChanged");
        updateFixHeader(false);
    }

    protected void updateFixHeader(boolean isHide360Golds) {
        if (payFixHeader != null) {
            // Coupon text that is empty or null counts as an amount of 0. Otherwise it is parsed
            // the same way as the order amount. The header receives !isRecharge(), so the flag it
            // gets is true for a normal order.
            getBankCode();

            long couponAmount = 0;
            if (!TextUtils.isEmpty(couponAmount2)) {
                couponAmount = DisplayUtils.parseAmount(couponAmount2);
            }
            PayLog.log("PayFixContainer", "updateFixHeader[amount="
                    + getPayAmount2() + ",recharge="
                    + isRecharge() + ",coupon_status="
                    + currentCouponState + ", CouponAmount="
                    + couponAmount + ", isHide360Golds="+isHide360Golds);
            payFixHeader.update(getPayAmount2(),
                    !isRecharge(), isCouponEnabled(),
                    isQcoinEnabled(),
                    currentCouponState, couponAmount, isHide360Golds,
                    isSpecialOrderSource());

        }

    }

    @Override
    public void onPayTypeChanged() {
        PayLog.log("PayFixContainer", "payTypeChange");
        updateFixHeader(false);
    }

    @Override
    public void setOnBtnClickListener(ActionCallback callback) {
        super.setOnBtnClickListener(callback);
        payFixHeader.setActionCallback(callback);
    }

    @Override
    public void setOnClickVouchersListener(OnClickListener onClickListener) {
        // A null header or null listener is ignored without error.
        if (payFixHeader == null || onClickListener == null) {
            return;
        }
        payFixHeader.setOnClickVouchersListener(onClickListener);
    }

    @Override
    protected boolean isUseQcoin() {
        // With no header, Q-coin is reported as unused and its amount is 0.
        if (payFixHeader == null) {
            return false;
        }
        return payFixHeader.isUseQcoin();
    }

    @Override
    protected long getQcoinAmount() {
        if (payFixHeader == null) {
            return 0;
        }
        return payFixHeader.getQcoinAmount();
    }
}
