package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/**
 * A wallet button: an icon and a title, sharing its row equally with the other buttons.
 */
public class WalletLinear extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;

    public WalletLinear(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
        setGravity(Gravity.CENTER);
        int size = DisplayUtils.dip2px(context, 30.0f);
        iconView = new ImageView(context);
        addView(iconView, new LinearLayout.LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(-10066330);
        titleView.setTextSize(1, DisplayUtils.scaledDp(context, 13.0f));
        addView(titleView, new LinearLayout.LayoutParams(-2, -2));
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Style 1 puts the title under the icon; any other style puts it beside the icon.
     */
    public void setStyle(int style) {
        setOrientation(style == 1 ? VERTICAL : HORIZONTAL);
    }
}
