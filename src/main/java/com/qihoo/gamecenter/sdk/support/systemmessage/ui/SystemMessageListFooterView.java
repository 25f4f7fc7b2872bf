/*
 * A list footer row made of a spinner and a label, which switches between a loading look and a
 * tap-to-load-more look. showLoading and showLoadMore each make the footer visible, and each does
 * nothing if the footer is already in its own state. A click acts only in the load-more state: it
 * calls the registered FooterCallback's onRetry and then switches to loading. Only showLoadMore
 * leaves the loading state, so the owner must call it when a load ends.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

public class SystemMessageListFooterView extends LinearLayout {
    /**
     * Starts at -1, which matches neither state constant, so the first call to either show method
     * always runs.
     */
    private int state = -1;
    private FooterCallback callback;
    private ProgressBar progressBar;
    private TextView label;

    public SystemMessageListFooterView(Context context, int width, int height) {
        super(context);
        init(width, height);
    }

    private void init(int width, int height) {
        Context context = getContext();
        // AbsListView.LayoutParams are needed because this view is a row of a list view. Width and
        // height come straight from the caller.
        setLayoutParams(new AbsListView.LayoutParams(width, height));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // init progressBar
        FrameLayout pc = new FrameLayout(context);
        // A 25dp square frame stacks the themed circle image under the progress bar, so the
        // spinner draws over its background. The right margin keeps it 10dp from the label.
        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 25),
                DisplayUtils.dipToPx(context, 25));
        margin.rightMargin = DisplayUtils.dipToPx(context, 10);
        pc.setLayoutParams(margin);
        ImageView circleBg = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        circleBg.setLayoutParams(layoutParams);
        circleBg.setScaleType(ImageView.ScaleType.FIT_XY);
        // theme drawable ids
        ThemeManager.getInstance(context)
                .setImageDrawable(circleBg, 1073741879);
        pc.addView(circleBg);
        progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        progressBar.setLayoutParams(lp);
        final Drawable indeterminateDrawable =
                ThemeManager.getInstance(context).getDrawable(1073741878);
        progressBar.setIndeterminateDrawable(indeterminateDrawable);
        pc.addView(progressBar);
        addView(pc);

        label = new TextView(context);
        LayoutParams cp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(cp);

        addView(label);
        setOnClickListener(clickListener);
    }

    public void showLoading() {
        if (STATE_CURRENTLY_MORE == state) {
            return;
        }
        setVisibility(View.VISIBLE);

        progressBar.clearAnimation();
        // Pivoting at the bar's own centre (0.5, 0.5) with one full turn per 1000 ms, linear
        // timing and infinite repeat gives a steady spin.
        RotateAnimation r = new RotateAnimation(0.0f,360.0f,
                RotateAnimation.RELATIVE_TO_SELF ,0.5f, RotateAnimation.RELATIVE_TO_SELF,0.5f);
        r.setRepeatCount(RotateAnimation.INFINITE);
        r.setDuration(1000);
        r.setInterpolator(new LinearInterpolator());
        progressBar.setIndeterminate(true);
        progressBar.setAnimation(r);

        progressBar.setVisibility(VISIBLE);
        label.setText("加载中");
        label.setVisibility(VISIBLE);
        state = STATE_CURRENTLY_MORE;
    }

    public void showLoadMore() {
        if (STATE_FRESH == state) {
            return;
        }
        setVisibility(View.VISIBLE);

        // The spinner is hidden and its animation cleared, so nothing keeps rotating in this idle
        // state.
        progressBar.setVisibility(GONE);
        progressBar.clearAnimation();

        label.setVisibility(VISIBLE);
        label.setText("加载更多");

        state = STATE_FRESH;
    }

    public void setCallback(FooterCallback callback) {
        this.callback = callback;
    }

    public interface FooterCallback {
        void onRetry();
    }

    private static final int STATE_FRESH = 2; // 加载更多
    private static final int STATE_CURRENTLY_MORE = 1; // 加载中

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps while loading are ignored, so repeated taps cannot start several retries.
            if (STATE_FRESH == state) {
                if (null != callback) {
                    callback.onRetry();
                }
                // This runs after onRetry. If onRetry calls showLoadMore synchronously, that call
                // is skipped because the state is still the load-more one, and this line then
                // leaves the footer in loading.
                showLoading();
            }
        }
    };
}
