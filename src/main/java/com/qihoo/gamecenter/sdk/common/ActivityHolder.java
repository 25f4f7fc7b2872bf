package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;

/**
 * The game's Activity that Matrix2.setActivity was given; null before it and after destroy.
 */
public class ActivityHolder {

    public static Activity currentActivity = null;
}
