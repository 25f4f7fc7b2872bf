package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

/**
 * The progress the login screens share: a dimmed full-size overlay with a spinner and a text,
 * which swallows touches while it shows.
 */
public class ManualLoginProgress extends RelativeLayout {

    private final TextView textView;

    public ManualLoginProgress(Context context, String callerTag) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        setBackgroundColor(Color.argb(0x50, 0x28, 0x28, 0x28));
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        int padding = NetworkUtil.dip2px(context, 16.0F);
        box.setPadding(padding, padding, padding, padding);
        box.setBackgroundColor(Color.WHITE);
        box.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                NetworkUtil.dip2px(context, 28.0F), NetworkUtil.dip2px(context, 28.0F)));

        textView = new TextView(context);
        textView.setTextColor(0xff4c4c4c);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.MEDIUM);
        textView.setPadding(NetworkUtil.dip2px(context, 10.0F), 0, 0, 0);
        box.addView(textView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(box, params);
    }

    /** Shows the overlay with the text, or changes the text while it shows. */
    public void show(String message) {
        textView.setText(message);
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
