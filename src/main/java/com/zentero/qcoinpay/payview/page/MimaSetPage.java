package com.zentero.qcoinpay.payview.page;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.listener.MimaSetListener;
import com.zentero.qcoinpay.utils.Md5Hex;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtils;

/**
 * Typing a new six-digit mobile pay password; only its hash leaves the page.
 */
public class MimaSetPage extends BasePage {

    private final EditText input;

    public MimaSetPage(QcoinActivity activity, final MimaSetListener listener) {
        super(activity, "设置手机支付密码", listener);
        addText("请设置6位数字手机支付密码");
        input = addInput("", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 6);
        addButton("下一步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = input.getText().toString();
                if (pwd.length() != 6 || !PPUtils.isAllDigits(pwd)) {
                    ToastUtils.show(MimaSetPage.this.activity, "请输入6位数字密码");
                    return;
                }
                listener.gotoConfirmMobilePwd(Md5Hex.md5Hex(pwd));
            }
        });
    }

    /** Shows the page again; without keepInput the typed password is cleared. */
    public void refresh(boolean keepInput) {
        if (!keepInput) {
            input.setText("");
        }
    }
}
