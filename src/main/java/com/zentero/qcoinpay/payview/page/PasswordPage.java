package com.zentero.qcoinpay.payview.page;

import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.PayViewCallback;
import com.zentero.qcoinpay.request.SetPwdRequest;

/**
 * Setting the Q-coin pay password's security question: the mobile, a code sent to it, the
 * question and its answer.
 */
public class PasswordPage extends BasePage {

    private final PayViewCallback callback;

    public PasswordPage(QcoinActivity activity, final String accountId, final PayViewCallback callback) {
        super(activity, "设置支付密码", null);
        this.callback = callback;
        final EditText mobile = addInput("请输入手机号", InputType.TYPE_CLASS_PHONE, 11);
        final EditText code = addInput("请输入短信验证码", InputType.TYPE_CLASS_NUMBER, 0);
        addSmsButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.clickRequestSMSCode("MOBILE_QCOIN_RESET", accountId);
            }
        });
        final Spinner question = new Spinner(activity);
        question.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
                SetPwdRequest.QUESTIONS));
        content.addView(question);
        final EditText answer = addInput("请输入答案", InputType.TYPE_CLASS_TEXT, 0);
        addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.clickSetPwd(mobile.getText().toString().trim(), code.getText().toString().trim(),
                        String.valueOf(question.getSelectedItemPosition() + 1), answer.getText().toString().trim());
            }
        });
    }

    public void hide() {
        callback.goBack(PasswordPage.class.getName(), 200);
    }

    @Override
    protected void onBack() {
        hide();
    }
}
