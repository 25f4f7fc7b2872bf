package com.qihoo.gamecenter.sdk.common.web.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown over a page that failed to open: a tip and a button that runs the refresh listener.
 */
public class NotOpenView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh();
    }

    private RefreshListener refreshListener = null;

    public NotOpenView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        TextView tip = new TextView(activity);
        tip.setText("页面打开失败，请检查网络后重试");
        tip.setTextColor(Color.DKGRAY);
        tip.setGravity(Gravity.CENTER);
        addView(tip);
        Button refresh = new Button(activity);
        refresh.setText("刷新");
        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performRefresh();
            }
        });
        addView(refresh);
    }

    public void setOnRefreshWebview(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    /**
     * Hides the view and runs the refresh listener; nothing happens while the view is hidden.
     */
    public void performRefresh() {
        if (getVisibility() != VISIBLE || refreshListener == null) {
            return;
        }
        setVisibility(GONE);
        refreshListener.onRefresh();
    }
}
