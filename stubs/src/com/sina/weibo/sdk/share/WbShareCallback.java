package com.sina.weibo.sdk.share;

/**
 * Stand-in for the Weibo SDK 4.x (not served by any registry): how a share to Weibo ended.
 */
public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
