package com.qihoo.gamecenter.sdk.suspend.image.display;

import android.content.Context;

/**
 * Readies the picture display before the personal centre's first load.
 */
public class DisplayInitializer {

    public static void init(Context context) {
        ImageDisplayManager.getInstance(context);
    }
}
