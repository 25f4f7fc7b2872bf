package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;

/**
 * Result panel for an order that was submitted and is still being processed. Like
 * PaySuccessView it is built hidden by onStateChanged, and the caller shows it.
 */
public class SubmitedOrderView extends APayWidget {
    private Activity activity;
    private Intent intent;

    public SubmitedOrderView(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onStateChanged(int style) {
        removeAllViews();
        setVisibility(View.GONE);
        TextView statusText = new TextView(activity);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextColor(0xFF4B4B47);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 16));
        statusText.setText("订单正在处理中...");
        addView(statusText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
