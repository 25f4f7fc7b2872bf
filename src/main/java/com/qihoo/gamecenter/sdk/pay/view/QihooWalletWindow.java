package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;

/**
 * The wallet page (function 1030): a header with a back button over QihooWalletNewContent. Views
 * exist only after initViews, which also starts the coupon count and, when 360 coin is shown, a
 * silent balance query.
 */
public class QihooWalletWindow extends LinearLayout {
    private Activity activity;
    private Intent intent;
    private QihooWalletNewContent content;

    public QihooWalletWindow(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        setOrientation(VERTICAL);
    }

    public void initViews() {
        PayHeaderView header = new PayHeaderView(activity, intent);
        header.setTitleTxt("360钱包");
        header.setBackBtn(new PayHeaderView.ClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPressed();
            }
        });
        addView(header);
        content = new QihooWalletNewContent(activity, null);
        addView(content);
        content.queryCouponCount();
        // The balance row exists only when 360 coin is shown.
        if (!SdkConfig.isQihooCoinHidden()) {
            content.queryBalance(true);
        }
    }

    public void handleBackPressed() {
        activity.finish();
    }
}
