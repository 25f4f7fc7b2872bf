package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * A short toast; an empty text shows none.
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
