package com.zentero.framework.util;

import android.util.Base64;

/**
 * Bytes as text for a request parameter (Base64, one line).
 */
public class EncodingUtil {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
