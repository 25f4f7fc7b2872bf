package com.umeng.sdk.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.droidfun.sdk.AdListener;

public interface AdProvider {

    void setBannerSize(int supportedSize);

    void loadBanner(Activity activity, ViewGroup bannerContainer, AdListener callback);

    void hideBanner();

    void pauseBanner();

    void resumeBanner();

    boolean isLoaded();

    void preloadInterstitial(Activity activity, AdListener callback);

    void loadInterstitialAd(Activity activity, AdListener callback);

    void showInterstitial();

    void loadNativeAd(Activity activity, AdListener listener, ViewGroup nativeAdContainer, int adWidth, int adHeight);

    AdSlot getAdSlot();
}
