package com.umeng.sdk.impl;

public interface InsertAdCallback {
    void onAdLoaded();
    void onAdShown();
    void onAdFailed(String message);
    void onAdDismissed();
    void onAdClicked();
}
