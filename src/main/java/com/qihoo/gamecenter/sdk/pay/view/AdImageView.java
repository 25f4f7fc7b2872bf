package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Ad banner whose height follows its width in the 481:78 ratio of the ad pictures.
 */
public class AdImageView extends ImageView {

    public AdImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 78 / 481, MeasureSpec.EXACTLY));
    }
}
