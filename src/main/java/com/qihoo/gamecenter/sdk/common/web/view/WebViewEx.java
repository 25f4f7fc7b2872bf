package com.qihoo.gamecenter.sdk.common.web.view;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's WebView, with the plain clients that its screens extend.
 */
public class WebViewEx extends WebView {

    public static class WebClientBase extends WebViewClient {
    }

    public static class ChromeClientBase extends WebChromeClient {
    }

    public WebViewEx(Context context) {
        super(context);
    }
}
