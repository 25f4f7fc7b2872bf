package com.zentero.qcoinpay.payview.page;

import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.PayViewCallback;

/**
 * Resetting the Q-coin pay password: a code sent to the bound mobile (or to a typed one) and the
 * new password, which pays the order once the reset is accepted.
 */
public class ResetPwdPage extends BasePage {

    private final PayViewCallback callback;
    private final EditText code;
    private final EditText password;
    private final Button submit;

    public ResetPwdPage(QcoinActivity activity, final String userBindPhone, final String accountId,
            String changedQuestion, String phoneNum, final PayViewCallback callback) {
        super(activity, "重置支付密码", null);
        this.callback = callback;
        final boolean bound = !TextUtils.isEmpty(userBindPhone);
        final EditText mobile = bound ? null : addInput("请输入手机号", InputType.TYPE_CLASS_PHONE, 11);
        if (bound) {
            addText("验证码将发送至 " + userBindPhone);
        }
        code = addInput("请输入短信验证码", InputType.TYPE_CLASS_NUMBER, 0);
        addSmsButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.clickRequestSMSCode("MOBILE_QCOIN_RESET", accountId);
            }
        });
        password = addInput("请输入新的支付密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 18);
        submit = addButton("确定并支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit.setEnabled(false);
                if (bound) {
                    callback.clickResetPwd(code.getText().toString().trim(), accountId);
                } else {
                    callback.clickResetPwd(mobile.getText().toString().trim(), code.getText().toString().trim(), accountId);
                }
            }
        });
    }

    public void hide() {
        callback.goBack(ResetPwdPage.class.getName(), 200);
    }

    @Override
    protected void onBack() {
        hide();
    }

    public void setSmsCode(String smsCode) {
        code.setText(smsCode);
    }

    public void setSmsCodeLength(int length) {
        if (length > 0) {
            code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
        }
    }

    public String getPassword() {
        return password.getText().toString();
    }

    /** The reset ended (paid or refused): the page may be used again. */
    public void finishReset() {
        submit.setEnabled(true);
    }
}
