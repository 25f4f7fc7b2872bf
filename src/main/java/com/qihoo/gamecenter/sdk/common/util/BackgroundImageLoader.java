package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * The background picture the game gives the login screen (extra "ui_background_pictrue", a file
 * path): loaded off the main thread and kept for the screen.
 */
public class BackgroundImageLoader {

    private static volatile Bitmap background = null;

    public static void load(final String path) {
        if (TextUtils.isEmpty(path)) {
            background = null;
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                background = BitmapFactory.decodeFile(path);
            }
        }).start();
    }
}
