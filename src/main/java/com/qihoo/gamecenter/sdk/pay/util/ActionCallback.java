package com.qihoo.gamecenter.sdk.pay.util;

import android.view.View;

/**
 * What a pay view tells its owner: an action code, the view it came from and its values; a pay
 * float also tells when its dialog was cancelled or dismissed, with the code it closed with.
 */
public interface ActionCallback {
    void onAction(int action, View view, Object... args);

    default void onCancel(int code, View view) {
    }

    default void onDismiss(int code, View view, boolean flag) {
    }
}
