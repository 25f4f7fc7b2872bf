/*
 * Full-screen clickable container that centers one 27dp image and spins it as a loading indicator.
 * The constructor builds the view and prepares the rotation without starting it. show() makes the
 * image visible and starts the spin; hide() stops it and removes the image from layout, so the two
 * are used in pairs.
 */
package com.qihoo.gamecenter.sdk.qrpay;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class PluginLoadingView extends LinearLayout {

    private ImageView imageView;

    private PayResources resourceHelper;

    RotateAnimation rotateAnimation;

    public PluginLoadingView(Context context) {

        super(context);

        // -1 is MATCH_PARENT for both width and height, so the overlay covers its whole parent.
        setLayoutParams(new LayoutParams(-1, -1, 17));
        
        setGravity(17);
        
        setVisibility(View.VISIBLE);
        
        // A clickable view consumes touch events, so taps on the overlay do not reach the views
        // underneath it.
        setClickable(true);
        
        initViews(context);
        
    }

    private void initViews(Context context) {
        
        resourceHelper = PayResources.getInstance(context);
        
        LayoutParams layoutParam = new LayoutParams(
                DisplayUtils.dpToPx(context, 27.0f), DisplayUtils.dpToPx(context, 27.0f),
                17.0f);
        
        imageView = new ImageView(context);
        
        imageView.setLayoutParams(layoutParam);
        
        addView(imageView);

        // loading indicator image
        resourceHelper.applyDrawable(imageView, 1073742039);
        
        // One full turn about the image's own center. With a 1000 ms duration, INFINITE (-1)
        // repeats and a linear interpolator, it turns at a steady 360 degrees per second until
        // cleared.
        rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        
        rotateAnimation.setDuration(1000);
        
        rotateAnimation.setRepeatCount(-1);
        
        rotateAnimation.setRepeatMode(Animation.RESTART);
        
        rotateAnimation.setFillAfter(true);
        
        rotateAnimation.setInterpolator(new LinearInterpolator());
        
    }

    public void show() {
        
        imageView.setVisibility(View.VISIBLE);

        imageView.startAnimation(rotateAnimation);
        
    }

    public void hide() {
        
        imageView.clearAnimation();

        // GONE rather than INVISIBLE, so the hidden image takes no space in the layout.
        imageView.setVisibility(View.GONE);
        
    }
    
}
