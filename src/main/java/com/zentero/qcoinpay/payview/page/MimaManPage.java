package com.zentero.qcoinpay.payview.page;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.listener.MimaManListener;

/**
 * The mobile pay password of the account: set one, or change or reset the one it has.
 */
public class MimaManPage extends BasePage {

    private final TextView state;
    private final Button setButton;
    private final Button modifyButton;
    private final Button forgetButton;

    public MimaManPage(QcoinActivity activity, final MimaManListener listener) {
        super(activity, "手机支付密码", listener);
        state = addText("");
        setButton = addButton("设置手机支付密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.gotoSetMobilePwd();
            }
        });
        modifyButton = addButton("修改手机支付密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.modifyMobilePwd();
            }
        });
        forgetButton = addButton("忘记手机支付密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.forgetMobilePwd();
            }
        });
        setHasMobilePwd("Y".equals(PayConfig.hasMobilePwd));
    }

    public void setHasMobilePwd(boolean has) {
        state.setText(has ? "已设置手机支付密码" : "未设置手机支付密码");
        setButton.setVisibility(has ? View.GONE : View.VISIBLE);
        modifyButton.setVisibility(has ? View.VISIBLE : View.GONE);
        forgetButton.setVisibility(has ? View.VISIBLE : View.GONE);
    }
}
