package com.zentero.qcoinpay.payview.panel;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.callback.PayViewCallback;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.utils.PPUtils;

/**
 * The Q-coin pay method: the order, the balance, and either the password and the pay button
 * (detail state 0: the Q-coin pay password, 1: the mobile pay password) or, with no password
 * yet (View.INVISIBLE), the ways to set one. Mode 4 means the balance does not cover the price;
 * modes 0 and 1 mark an order with an option or discount, shown in the popup of its details.
 */
public class InnerPanel {

    private final Activity activity;
    private final PayViewCallback listener;
    private final LinearLayout view;
    private final TextView orderText;
    private final TextView popup;
    private final TextView tipText;
    private final LinearLayout detail;
    private final EditText password;
    private final Button payButton;
    private final LinearLayout setPwd;
    private OrderModel order;
    private int mode;
    private CustomScrollView scrollView;

    public InnerPanel(Activity activity, PayViewCallback listener) {
        this.activity = activity;
        this.listener = listener;
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        int pad = PPUtils.dp2px(activity, 12);
        view.setPadding(pad, pad, pad, pad);
        orderText = text(view, "");
        orderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setVisibility(isPopupShown() ? View.GONE : View.VISIBLE);
            }
        });
        popup = text(view, "");
        popup.setVisibility(View.GONE);
        tipText = text(view, "");
        detail = new LinearLayout(activity);
        detail.setOrientation(LinearLayout.VERTICAL);
        view.addView(detail);
        password = new EditText(activity);
        password.setSingleLine();
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        detail.addView(password);
        payButton = button(detail, "确认支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InnerPanel.this.listener.clickBuy(v, "MOBILE_QCOIN", order.accountId,
                        password.getText().toString(), null, false);
            }
        });
        button(detail, "忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InnerPanel.this.listener.showNewWindow("MOBILE_QCOIN_RESET", order.userBindPhone,
                        order.accountId, order.question, order.userBindPhone, v);
            }
        });
        setPwd = new LinearLayout(activity);
        setPwd.setOrientation(LinearLayout.VERTICAL);
        view.addView(setPwd);
        button(setPwd, "设置支付密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InnerPanel.this.listener.showNewWindow("MOBILE_QCOIN", order.accountId, v);
            }
        });
        button(setPwd, "设置手机支付密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InnerPanel.this.listener.clickSetMobilePwd(order.price, order.userBindPhone,
                        order.accountId, "Y".equals(order.hasMobilePwd));
            }
        });
    }

    private TextView text(LinearLayout parent, String text) {
        TextView t = new TextView(activity);
        t.setTextColor(0xFF333333);
        t.setTextSize(15);
        t.setText(text);
        parent.addView(t);
        return t;
    }

    private Button button(LinearLayout parent, String text, View.OnClickListener listener) {
        Button b = new Button(activity);
        b.setText(text);
        b.setOnClickListener(listener);
        parent.addView(b);
        return b;
    }

    public void setPayInfo(OrderModel order) {
        this.order = order;
        orderText.setText((order.productName == null ? "" : order.productName) + "  " + order.price
                + " Q币\n余额：" + order.balance + " Q币");
        popup.setText("订单：" + order.accountId + ("Y".equals(order.discountFlag) ? "\n本单享受优惠"
                : "Y".equals(order.optionFlag) ? "\n本单可选优惠" : ""));
        boolean mobilePwd = "Y".equals(order.hasMobilePwd);
        setDetailState(mobilePwd ? 1 : !TextUtils.isEmpty(order.questionId) ? 0 : View.INVISIBLE);
    }

    public void updateOrder(OrderModel order) {
        setPayInfo(order);
        setMode(mode);
    }

    public void setMode(int mode) {
        this.mode = mode;
        tipText.setText(mode == 4 ? "余额不足，请先充值" : "");
        payButton.setEnabled(mode != 4);
    }

    public void setBalanceEnough(boolean enough) {
        if (!enough) {
            setMode(4);
        }
    }

    public void setDetailState(int state) {
        detail.setVisibility(state == View.INVISIBLE ? View.GONE : View.VISIBLE);
        setPwd.setVisibility(state == View.INVISIBLE ? View.VISIBLE : View.GONE);
        password.setHint(state == 1 ? "请输入手机支付密码" : "请输入支付密码");
    }

    public View getView() {
        return view;
    }

    public void setScrollView(CustomScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /** Back on the screen: the panel scrolls to its top again after the given delay. */
    public void restoreView(int delay) {
        if (scrollView != null) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PPUtils.scrollAfterDelay(activity, scrollView, 0, 0);
                }
            }, delay);
        }
    }

    public void refreshLayout() {
        view.requestLayout();
    }

    public boolean isPopupShown() {
        return popup.getVisibility() == View.VISIBLE;
    }

    public void hidePopup() {
        popup.setVisibility(View.GONE);
    }
}
