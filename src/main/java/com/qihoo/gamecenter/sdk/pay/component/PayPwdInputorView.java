package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.PayConstants;
import com.qihoo.gamecenter.sdk.pay.pwd.PayPwdSetRequest;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;

/**
 * Asks for the 6-digit mobile pay password under a title, a tip (the amount) and the caller's
 * content, with a pay button and a line for its tip. Without a pay listener of the caller's, the
 * button checks the password and tells the pay action 65315 with 0 (checked), 2545 (wrong), 2544
 * (locked) or 1 and the text.
 */
public class PayPwdInputorView extends LinearLayout {

    public static final int ACTION_PWD_RESULT = 65315;

    private final Activity activity;
    private final int type;
    private final TextView titleView;
    private final FrameLayout tipSlot;
    private final FrameLayout contentSlot;
    private final EditText pwdInput;
    private final Button payButton;
    private final TextView btnTipView;
    private final TextView cserviceView;
    private TextView tipView;
    private View.OnClickListener payBtnListener;
    private ActionCallback payAction;

    /** type is 65281 or 65282, the pay screen's orientation. */
    public PayPwdInputorView(Activity activity, int type) {
        super(activity);
        this.activity = activity;
        this.type = type;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xFFFFFFFF);
        int pad = DisplayUtils.dip2px(activity, 10);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(activity);
        titleView.setText("请输入360手机支付密码");
        titleView.setTextColor(0xFF333333);
        tipSlot = new FrameLayout(activity);
        contentSlot = new FrameLayout(activity);
        pwdInput = new EditText(activity);
        pwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pwdInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        pwdInput.setHint("6位数字密码");
        payButton = new Button(activity);
        payButton.setText("确认支付");
        btnTipView = new TextView(activity);
        btnTipView.setTextColor(0xFFFF5D4A);
        cserviceView = new TextView(activity);
        cserviceView.setText("联系客服");
        cserviceView.setTextColor(0xFF0088CC);
        cserviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppInstallChecker.checkAndLaunch(PayPwdInputorView.this.activity,
                        PayPwdInputorView.this.activity.getIntent(), "0");
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payBtnListener != null) {
                    payBtnListener.onClick(view);
                } else {
                    checkPassword();
                }
            }
        });
    }

    /** Puts the views in order; call once the content and listeners are set. */
    public void initViews() {
        removeAllViews();
        addView(titleView, -2, -2);
        addView(tipSlot, -1, -2);
        addView(contentSlot, -1, -2);
        addView(pwdInput, DisplayUtils.dip2px(activity, type == 65281 ? 200 : 260), -2);
        addView(payButton, -1, -2);
        addView(btnTipView, -2, -2);
        addView(cserviceView, -2, -2);
    }

    public void addContent(View content) {
        contentSlot.removeAllViews();
        contentSlot.addView(content, -1, -2);
    }

    public void setTipView(TextView tipView) {
        this.tipView = tipView;
        if (tipView.getParent() instanceof ViewGroup) {
            ((ViewGroup) tipView.getParent()).removeView(tipView);
        }
        tipSlot.removeAllViews();
        tipSlot.addView(tipView);
        if (getChildCount() == 0) {
            initViews();
        }
    }

    public TextView getTipView() {
        return tipView;
    }

    public void setPayBtnListener(View.OnClickListener listener) {
        this.payBtnListener = listener;
    }

    public void setPayAction(ActionCallback action) {
        this.payAction = action;
    }

    public void setBackGroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setBtnTip(String tip) {
        btnTipView.setText(tip);
        btnTipView.setVisibility(tip == null || tip.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public TextView getBtnTipView() {
        return btnTipView;
    }

    public void setBtnEnabled(boolean enabled) {
        payButton.setEnabled(enabled);
    }

    public void setTitleEnable(boolean enabled) {
        titleView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Whether the password is asked at all. */
    public void setPwdEnable(boolean enabled) {
        pwdInput.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setInputEnable(boolean enabled) {
        pwdInput.setEnabled(enabled);
    }

    public void setCServiceIsGone() {
        cserviceView.setVisibility(View.GONE);
    }

    public void clearInput() {
        pwdInput.setText("");
    }

    /** Shown again: the password is typed anew. */
    public void onShow() {
        clearInput();
        pwdInput.requestFocus();
    }

    /** Back from a page the view opened (customer service, a new password): type again. */
    public void handleResult(Activity activity, Intent data) {
        clearInput();
    }

    private void checkPassword() {
        String pwd = pwdInput.getText().toString();
        if (pwd.length() != 6) {
            setBtnTip("请输入6位数字密码");
            return;
        }
        Intent intent = new Intent(activity.getIntent());
        intent.putExtra("pay_pwd", pwd);
        new PayPwdSetRequest(activity).request(intent, new PayConstants.PayListener() {
            @Override
            public void onStart() {
                setBtnEnabled(false);
            }

            @Override
            public void onStatus(boolean finished, String message) {
                setBtnEnabled(finished);
            }

            @Override
            public void onResult(PayConstants.PayStatus status, String title, String message) {
                clearInput();
                boolean checked = status == PayConstants.PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS;
                if (!checked) {
                    setBtnTip(message);
                }
                if (payAction != null) {
                    // the pay container's codes: 2545 a wrong password, 2544 a locked one
                    payAction.onAction(ACTION_PWD_RESULT, PayPwdInputorView.this, checked ? 0
                            : status == PayConstants.PayStatus.MOBILE_PAY_PWD_ERROR ? 2545
                            : status == PayConstants.PayStatus.MOBILE_PAY_PWD_ERROR_LOCK ? 2544 : 1, message);
                }
            }
        });
    }
}
