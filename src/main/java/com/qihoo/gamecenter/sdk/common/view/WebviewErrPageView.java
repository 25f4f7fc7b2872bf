package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a web screen shows instead of a page that failed: a tip and, when the address itself is
 * good, a button that loads it again.
 */
public class WebviewErrPageView extends LinearLayout {

    private final TextView tip;
    private final Button reload;

    public WebviewErrPageView(Context context, View.OnClickListener onReload) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tip = new TextView(context);
        tip.setTextColor(Color.DKGRAY);
        tip.setGravity(Gravity.CENTER);
        addView(tip);
        reload = new Button(context);
        reload.setAllCaps(false);
        reload.setText("重新加载");
        reload.setOnClickListener(onReload);
        addView(reload);
        setVisibility(GONE);
    }

    public void setViewTips(String text) {
        tip.setText(text);
    }

    /** urlValid: the address is well formed, so loading it again may help. */
    public void showError(boolean urlValid) {
        reload.setVisibility(urlValid ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    public void hideError() {
        setVisibility(GONE);
    }
}
