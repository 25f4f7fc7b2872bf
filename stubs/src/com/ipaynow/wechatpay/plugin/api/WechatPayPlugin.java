/*
 * Stand-in for the ipaynow WeChat pay plugin (not served by any registry). Billing is not
 * rebuilt: every payment answers cancelled, so nothing is ever paid.
 */
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;

public class WechatPayPlugin {

    private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();

    private ReceivePayResult receiver;

    public static WechatPayPlugin getInstance() {
        return INSTANCE;
    }

    public WechatPayPlugin init(Activity activity) {
        return this;
    }

    public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String params) {
        ResponseParams answer = new ResponseParams();
        answer.respCode = "02";
        answer.errorCode = "";
        answer.respMsg = "支付取消";
        if (receiver != null) {
            receiver.onIpaynowTransResult(answer);
        }
    }
}
