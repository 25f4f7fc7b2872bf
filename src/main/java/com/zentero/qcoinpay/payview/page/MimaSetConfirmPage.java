package com.zentero.qcoinpay.payview.page;

import android.content.res.Configuration;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.listener.MimaSetConfirmListener;
import com.zentero.qcoinpay.utils.Md5Hex;
import com.zentero.qcoinpay.utils.ToastUtils;

/**
 * Typing the new mobile pay password again; the screen sends both to the server.
 */
public class MimaSetConfirmPage extends BasePage {

    private final MimaSetConfirmListener listener;
    private final EditText input;

    public MimaSetConfirmPage(QcoinActivity activity, final MimaSetConfirmListener listener) {
        super(activity, "确认手机支付密码", listener);
        this.listener = listener;
        addText("请再次输入6位数字手机支付密码");
        input = addInput("", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 6);
        addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = input.getText().toString();
                if (pwd.length() != 6) {
                    ToastUtils.show(MimaSetConfirmPage.this.activity, "请输入6位数字密码");
                    return;
                }
                listener.clickSetMobilePwd(Md5Hex.md5Hex(pwd), pwd);
            }
        });
    }

    /** Lays the page out again for a turned screen. */
    public void updateLayout(Configuration newConfig) {
        getRootView().requestLayout();
    }

    @Override
    protected void exit() {
        listener.handleExit();
    }
}
