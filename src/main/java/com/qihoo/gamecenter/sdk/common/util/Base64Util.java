package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

/**
 * Base64 with android.util.Base64's flags.
 */
public class Base64Util {

    public static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }

    public static byte[] decode(String input, int flags) {
        return Base64.decode(input, flags);
    }
}
