package com.pririza.client.theme;

import android.content.Context;

/**
 * The colour the library's screens are drawn in.
 */
public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();
    private int themeColor = 0xFF0A93DB;

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int color) {
        themeColor = color;
    }

    public int getThemeColor() {
        return themeColor;
    }
}
