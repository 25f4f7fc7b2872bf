package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * One row of the wallet list: the item's title and an arrow.
 */
public class WalletItemView extends LinearLayout {
    private TextView titleView;

    /**
     * A wallet entry; the id is the account-setting page it opens.
     */
    public static class Item {
        private String id;
        private String title;

        public Item(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    public WalletItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dip2px(context, 10.0f);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(DisplayUtils.dip2px(context, 45.0f));
        titleView = new TextView(context);
        titleView.setTextColor(-13421773);
        titleView.setTextSize(1, DisplayUtils.scaledDp(context, 14.0f));
        addView(titleView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        ImageView arrow = new ImageView(context);
        arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        arrow.setImageDrawable(PayResources.getInstance(context).getDrawable(1073742045));
        addView(arrow, new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 9.0f), DisplayUtils.dip2px(context, 15.0f)));
    }

    public void setData(Item item) {
        titleView.setText(item == null ? "" : item.getTitle());
    }
}
