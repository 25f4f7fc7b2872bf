/*
 * Draws a themed spinner: a 20 dp square centred in this FrameLayout, with a fixed background
 * image under a foreground image that turns once per second. The constructor only lays out the
 * views. show() applies the foreground drawable and starts the endless rotation, and hide() stops
 * it and collapses the whole bar with GONE.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

public class CustProgressBar extends FrameLayout {

    private ImageView spinner;
    private Context context;

    public CustProgressBar(Context context, String item) {
        super(context);
        this.context = context;
        FrameLayout spLayout = new FrameLayout(context);
        FrameLayout.LayoutParams lp = new LayoutParams(
                DisplayUtils.dip2px(context, 20f),
                DisplayUtils.dip2px(context, 20f));
        // Centres the 20 dp box however large the bar itself is laid out.
        lp.gravity = Gravity.CENTER;
        spLayout.setLayoutParams(lp);
        ImageView spBg = new ImageView(context);
        spBg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        spBg.setScaleType(ImageView.ScaleType.FIT_XY);
        ThemeManager imgLoader = ThemeManager.getInstance(context);
        imgLoader.applyImageDrawable(spBg, 1073741879);  //旋转条的背景图
        spLayout.addView(spBg);

        spinner = new ImageView(context);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        spinner.setLayoutParams(lp2);
        spLayout.addView(spinner);
        addView(spLayout);

    }

    /**
     * Rotates 0 to 360 degrees about the image's own centre (0.5, 0.5 relative to self), in 1000
     * ms at constant speed, repeating without end. The foreground drawable is applied here on each
     * show, not in the constructor.
     */
    private void startSpinner() {
        ThemeManager imgLoader = ThemeManager.getInstance(context);
        imgLoader.applyDrawable(spinner, 1073741878);
        RotateAnimation spinnerAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        spinnerAnimation.setRepeatCount(Animation.INFINITE);
        spinnerAnimation.setDuration(1000);
        spinnerAnimation.setInterpolator(new LinearInterpolator());
        spinner.setAnimation(spinnerAnimation);
    }

    public void show() {
        startSpinner();
        spinner.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        spinner.setVisibility(View.GONE);
        // Removes the endless rotation so it no longer runs on the hidden spinner; the next show()
        // attaches a fresh one.
        spinner.clearAnimation();
        setVisibility(View.GONE);
    }

}
