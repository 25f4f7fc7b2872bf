package com.zentero.qcoinpay.payview.page;

import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.BindMobileSmsCallback;

/**
 * Binding a mobile number: the number (typed, unless the flow gave it), a code sent to it, and
 * the button that checks the code.
 */
public class BindMobileSmsPage extends BasePage {

    private final BindMobileSmsCallback callback;
    private final EditText mobileInput;
    private final EditText codeInput;

    public BindMobileSmsPage(QcoinActivity activity, final BindMobileSmsCallback callback,
            final String mobile, String maskedMobile) {
        super(activity, "绑定手机号", callback);
        this.callback = callback;
        String label = activity.getIntent().getStringExtra("bind_mobile_label");
        if (!TextUtils.isEmpty(label)) {
            addText(label);
        }
        if (TextUtils.isEmpty(mobile)) {
            mobileInput = addInput("请输入手机号", InputType.TYPE_CLASS_PHONE, 11);
        } else {
            mobileInput = null;
            String smsLabel = activity.getIntent().getStringExtra("bind_mobile_sms_label");
            addText((TextUtils.isEmpty(smsLabel) ? "" : smsLabel)
                    + (maskedMobile == null ? mobile : maskedMobile));
        }
        codeInput = addInput("请输入短信验证码", InputType.TYPE_CLASS_NUMBER, 0);
        addSmsButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.clickRequestSMSCode(mobileInput == null ? mobile : mobileInput.getText().toString().trim());
            }
        });
        addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.clickVerifySMSCode(codeInput.getText().toString().trim());
            }
        });
    }

    public void onShow() {
        (mobileInput != null ? mobileInput : codeInput).requestFocus();
    }

    public void onStartRequestSmsCode() {
        disableSmsButton();
    }

    public void onRequestSmsCodeSuccess() {
        startSmsCountdown();
    }

    public void onRequestSmsCodeError() {
        enableSmsButton();
    }

    /** How many digits the code has; 0 or less leaves the input open. */
    public void setCaptchaLength(int length) {
        if (length > 0) {
            codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
        }
    }

    public void setSmsCode(String code) {
        codeInput.setText(code);
    }

    @Override
    protected void exit() {
        callback.handleExit();
    }
}
