package com.tencent.b;

/**
 * Stand-in for the QQ open SDK's listener (not served by any registry): how a share to QQ ended.
 */
public interface b {
    void onComplete(Object response);

    void onError(d error);

    void onCancel();
}
