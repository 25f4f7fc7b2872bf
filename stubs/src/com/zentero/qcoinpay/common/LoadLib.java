package com.zentero.qcoinpay.common;

import android.content.Context;

/**
 * Stand-in for loading the secure pay keyboard's native library, which no registry serves: the
 * keyboard here is a stand-in as well and needs no native code, so nothing is loaded.
 */
public class LoadLib {

    public static void loadlib(Context context) {
    }
}
