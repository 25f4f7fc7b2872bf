package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

/**
 * The pay part's name for the SDK's skin: the same int-id loader as ThemeManager, whose
 * placeholders it shows.
 */
public class PayResources extends ThemeManager {

    private static PayResources instance;

    private PayResources(Context context) {
        super(context);
    }

    public static synchronized PayResources getInstance(Context context) {
        if (instance == null) {
            instance = new PayResources(context);
        }
        return instance;
    }
}
