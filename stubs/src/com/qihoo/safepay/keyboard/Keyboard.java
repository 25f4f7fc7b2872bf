/*
 * Stand-in for the 360 safe pay keyboard SDK (not served by any registry): the keys of a
 * keyboard, a 6-digit password pad.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;

import com.qihoo.safepay.keyboard.bean.KeyboardInfo;

public class Keyboard {

    final KeyboardInfo info;
    final int length = 6;
    final String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除" };

    public Keyboard(Context context, KeyboardInfo info) {
        this.info = info;
    }
}
