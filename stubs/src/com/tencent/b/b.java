package com.tencent.b;

/**
 * Stand-in for the QQ open SDK's UI listener (the QQ SDK is not served by a registry): told when
 * a QQ share or sign-in completes, fails or is cancelled.
 */
public interface b {

    void onComplete(Object response);

    void onError(d error);

    void onCancel();
}
