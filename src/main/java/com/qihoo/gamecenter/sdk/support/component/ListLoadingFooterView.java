/*
 * Provides a list footer that shows either a spinning progress indicator with loading text, or a
 * tappable "load more" label. showLoading and showLoadMore switch between the two states. Each
 * returns early if the footer is already in the requested state. A tap only does something in the
 * load-more state: it calls the registered callback and then switches to loading. The state field
 * is shared by these methods and starts at -1, so the first call to either method always takes
 * effect.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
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

/**
 * ListView页脚
 */
public class ListLoadingFooterView extends LinearLayout {
    private int state = -1; // -1初始 1加载中 2加载更多
    private TextView loadingText;
    private ProgressBar progressBar;
    private LoadingFooterCallback callback;

    /**
     * width and height become AbsListView params, so the footer is meant to be added to a list
     * view.
     */
    public ListLoadingFooterView(Context context, int width, int height) {
        super(context);
        initViews(width, height);
    }
    
    private void initViews(int width, int height) {
        Context context = getContext();
        
        setLayoutParams(new AbsListView.LayoutParams(width, height));

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        
        // This local frame shadows the progressBar field. It stacks a theme image under the real
        // ProgressBar, which is reached through this.progressBar.
        FrameLayout progressBar = new FrameLayout(context);
        LayoutParams params = new LayoutParams(
                DisplayUtils.dipToPx(context, 25f),
                DisplayUtils.dipToPx(context, 25f));
        params.rightMargin = DisplayUtils.dipToPx(context, 10f);
        progressBar.setLayoutParams(params);
        
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ThemeManager.getInstance(context).applyResource(imageView, 1073741879);

        progressBar.addView(imageView);
        
        this.progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        this.progressBar.setLayoutParams(layoutParams);
        
        // The theme drawable replaces the default spinner image.
        Drawable drawable = ThemeManager.getInstance(context).getDrawable(1073741878);
        
        this.progressBar.setIndeterminateDrawable(drawable);

        progressBar.addView(this.progressBar);
        
        addView(progressBar);
        
        loadingText = new TextView(context);
        params = new LayoutParams(-2, -2);
        loadingText.setLayoutParams(params);
        addView(loadingText);

        setOnClickListener(clickListener);
    }
    
    public void showLoading() {
        if (STATE_LOADING == state) {
            return;
        }
        setVisibility(View.VISIBLE);
        
        // Clearing the animation first ensures that repeated entries into the loading state do not
        // stack rotations.
        progressBar.clearAnimation();
        
        // Rotates a full 360 degrees about the bar's center once per second, with linear timing
        // and infinite repeats.
        RotateAnimation animation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());

        progressBar.setIndeterminate(true);
        progressBar.setAnimation(animation);
        
        progressBar.setVisibility(View.VISIBLE);
        
        loadingText.setText("加载中");
        loadingText.setVisibility(View.VISIBLE);

        state = STATE_LOADING;
    }
    
    public void showLoadMore() {
        if (STATE_LOADMORE == state) {
            return;
        }
        setVisibility(View.VISIBLE);
        
        // Hiding the bar and clearing its animation stops the rotation that showLoading started.
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText("加载更多");

        state = STATE_LOADMORE;
    }

    /**
     * These are initialized before the constructor body runs, even though they are declared after
     * the methods, so showLoading and the click listener see 1 and 2.
     */
    private int STATE_LOADING = 1;
    private int STATE_LOADMORE = 2;
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (STATE_LOADMORE == state) {
                // 通知加载下一页数据
                if (null != callback) {
                    // The callback runs before showLoading, so it is called while state is still
                    // the load-more value.
                    callback.onLoadMore();
                }
                
                // Entering the loading state makes further taps do nothing until showLoadMore is
                // called again.
                showLoading();
            }
        }
    };
    
    /**
     * The callback may be null; taps then only switch the footer to loading.
     */
    public void setCallback(LoadingFooterCallback callback) {
        this.callback = callback;
    }

    public interface LoadingFooterCallback {
        public void onLoadMore();
    }
}
