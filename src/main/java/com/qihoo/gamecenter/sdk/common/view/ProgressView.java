package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.StringResources;

/**
 * A spinning progress with a tip, shown over a screen while it loads; hidden until shown.
 */
public class ProgressView extends LinearLayout {

    private final TextView tip;

    public ProgressView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        tip = new TextView(context);
        tip.setTextColor(Color.DKGRAY);
        tip.setText(StringResources.getString(StringResources.StringKey.loading_tip));
        addView(tip);
        setVisibility(GONE);
    }

    public void setViewTips(String text) {
        tip.setText(text);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showLoading() {
        show();
    }

    public void hideLoading() {
        hide();
    }

    public void showProgress() {
        show();
    }

    public void hideProgress() {
        hide();
    }

    public void startLoading() {
        show();
    }

    public void stopLoading() {
        hide();
    }
}
