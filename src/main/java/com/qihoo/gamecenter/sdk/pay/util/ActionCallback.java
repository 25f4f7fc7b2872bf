package com.qihoo.gamecenter.sdk.pay.util;

import android.view.View;

/**
 * What a pay view tells its owner: an action code, the view it came from and its values.
 */
public interface ActionCallback {
    void onAction(int action, View view, Object... args);
}
