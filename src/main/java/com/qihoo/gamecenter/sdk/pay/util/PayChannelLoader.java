package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.PayChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels a payment offers: Alipay, WeChat and a bank card, and 360 coins unless the order
 * is itself a 360-coin recharge.
 */
public class PayChannelLoader {

    private static final String[] AMOUNTS = { "500", "1000", "2000", "5000", "10000", "20000",
            "50000", "100000" };

    public static List<PayChannel> load(Context context, Intent intent) {
        List<PayChannel> channels = new ArrayList<PayChannel>();
        channels.add(new PayChannel("zfb", "支付宝", 0, 100, 10000000, "确认无误后去支付宝付款",
                "去支付宝付款", 1.0f, "360bi", AMOUNTS, null, 1, 5000, 1, 1));
        channels.add(new PayChannel("MOBILE_WEIXIN", "微信", 0, 100, 300000, "确认无误后去微信付款",
                "去微信付款", 1.0f, "360bi", AMOUNTS, null, 1, 5000, 1, 1));
        channels.add(new PayChannel("BANK_QUICKPAY", "银行卡", 0, 100, 5000000, "支持工、招、建、中、农等主流银行卡",
                "下一步", 1.0f, "360bi", AMOUNTS, null, 1, 5000, 1, 1));
        if (intent == null || !intent.getBooleanExtra("isRecharge", false)) {
            channels.add(new PayChannel("360bi", "360币", 0, 100, 10000000, "使用360币余额支付",
                    "确认支付", 1.0f, "360bi", AMOUNTS, null, 1, 5000, 1, 0));
        }
        return channels;
    }
}
