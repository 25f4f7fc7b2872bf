package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;

/**
 * The background of the login screens' input boxes: white with a thin grey border.
 */
public class DrawableFactory {

    public static Drawable createInputBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setStroke(NetworkUtil.dip2px(context, 1.0F), Color.parseColor("#d9d9d9"));
        drawable.setCornerRadius(NetworkUtil.dip2px(context, 3.0F));
        return drawable;
    }
}
