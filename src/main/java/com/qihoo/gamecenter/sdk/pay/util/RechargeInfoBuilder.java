package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.PayChannel;

/**
 * The summary of a payment to confirm: what is bought, for how much and how it is paid.
 */
public class RechargeInfoBuilder {

    public static LinearLayout build(Activity activity, Intent payIntent, PayChannel channel) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = DisplayUtils.dip2px(activity, 16);
        layout.setPadding(pad, pad, pad, pad);
        long amount = DisplayUtils.parseLong(payIntent.getStringExtra("amount"));
        String[] rows = { "商品：" + nonNull(payIntent.getStringExtra("product_name")),
                "金额：" + amount / 100 + "." + String.format("%02d", amount % 100) + "元",
                "支付方式：" + (channel == null ? "" : nonNull(channel.getName())) };
        for (String row : rows) {
            TextView text = new TextView(activity);
            text.setTextColor(0xFF333333);
            text.setText(row);
            layout.addView(text);
        }
        return layout;
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
