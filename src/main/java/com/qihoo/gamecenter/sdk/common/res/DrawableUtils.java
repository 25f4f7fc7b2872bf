package com.qihoo.gamecenter.sdk.common.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

/**
 * Art by its int id for the floating icon's views; the art is not shipped, so the id's
 * placeholder of the SDK's skin (ThemeManager). The skin name is not used.
 */
public class DrawableUtils {

    public static Drawable getDrawable(Context context, String skin, int id) {
        return ThemeManager.getInstance(context).getDrawable(id);
    }
}
