/*
 * Stand-in for the 360 safe pay keyboard SDK (not served by any registry): which keyboard to
 * show (type 1 or 2, both digit pads here).
 */
package com.qihoo.safepay.keyboard.bean;

import android.content.Context;

public class KeyboardInfo {

    public final int type;

    private KeyboardInfo(int type) {
        this.type = type;
    }

    public static KeyboardInfo newStandardInstance(Context context, int type) {
        return new KeyboardInfo(type);
    }
}
