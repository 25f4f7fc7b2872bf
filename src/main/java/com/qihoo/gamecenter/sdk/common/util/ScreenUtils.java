package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ScreenUtils {

    /** The SDK screen follows the game: landscape or portrait, either way up. */
    public static void setOrientation(boolean landscape, Activity activity) {
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
