/*
 * Converts fixed sizes for the floating menu into pixels. The sizes are stored as doubled dp
 * values, and halfDpToPx halves them before calling DisplayUtils, so getMenuSize gives 70dp,
 * getItemSize 55dp and getMarginSize 5dp.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Point;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/***
 * 屏幕像素密度的计算
 */
public class DensityUtils {

    /***
     * 屏幕大小
     */
    private static Point screenSize;

    public static int getMenuSize(Context context) {
        return halfDpToPx(context, 140);
    }

    /***
     * 转化dp为px.
     */
    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    /**
     * Non-positive input yields 0. The halving is integer division, and without a context the
     * halved value is returned as pixels with no density scaling, so 110 gives 55.
     */
    private static int halfDpToPx(Context context, int halfDp) {
        if (halfDp <= 0) {
            return 0;
        }

        if (context == null) {
            return halfDp / 2;
        } else {
            float dp = halfDp / 2;
            return dpToPx(context, dp);
        }
    }

    public static int getItemSize(Context context) {
        return halfDpToPx(context, 110);
    }

    public static int getMarginSize(Context context) {
        return halfDpToPx(context, 10);
    }
}
