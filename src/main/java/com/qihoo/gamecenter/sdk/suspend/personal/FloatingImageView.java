package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Context;
import android.widget.ImageView;

/**
 * The personal centre's background skin, laid over the top of its panel.
 */
public class FloatingImageView extends ImageView {

    public FloatingImageView(Context context) {
        super(context);
    }
}
