package com.qihoo.gamecenter.sdk.pay.callback;

import com.qihoo.gamecenter.sdk.pay.PayChannel;

/**
 * Told which pay channel the user picked.
 */
public interface PayTypeItemCallback {
    void onPayTypeSelected(PayChannel channel);
}
