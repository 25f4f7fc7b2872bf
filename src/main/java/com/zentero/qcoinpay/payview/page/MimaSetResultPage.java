package com.zentero.qcoinpay.payview.page;

import android.view.View;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.listener.MimaSetResultListener;

/**
 * The mobile pay password was set.
 */
public class MimaSetResultPage extends BasePage {

    public MimaSetResultPage(QcoinActivity activity, final MimaSetResultListener listener) {
        super(activity, "手机支付密码", listener);
        addText("手机支付密码设置成功");
        addButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.goBack();
            }
        });
    }
}
