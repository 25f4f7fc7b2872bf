/*
 * Shows a placeholder page: one centered TextView with 16 dip text scaled by DisplayUtils.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/**
 * 账户充值内容页
 */
public class RechargeContentView extends LinearLayout {

    private Activity activity;
    private Intent intent;

    private RechargeContentView(Context context) {
        super(context);
    }

    /**
     * Both fields are assigned before buildView runs.
     */
    public RechargeContentView(Activity context, Intent intent) {
        this(context);
        this.activity = context;
        this.intent = intent;
        buildView();
    }

    private void buildView() {
        // Centers the only child both horizontally and vertically.
        setGravity(Gravity.CENTER);
        TextView textView = new TextView(activity);
        textView.setText("这里是账户充值页面");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 16));
        addView(textView);
    }
}
