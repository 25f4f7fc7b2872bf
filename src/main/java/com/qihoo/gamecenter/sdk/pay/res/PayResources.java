package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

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

    /** A drawable of the ids for the normal, checked and disabled states. */
    public Drawable getStateDrawable(int normal, int checked, int disabled) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_checked }, getDrawable(checked));
        states.addState(new int[] { -android.R.attr.state_enabled }, getDrawable(disabled));
        states.addState(new int[0], getDrawable(normal));
        return states;
    }
}
