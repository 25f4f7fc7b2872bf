package com.qihoo.gamecenter.sdk.common.web;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;

/**
 * Cookies, loading and clean-up for the SDK's WebViews.
 */
public class WebCacheUtils {

    /**
     * Sets each cookie for the URL with the given attributes; false when there is nothing to
     * set, so the page can load at once.
     */
    public static boolean setCookies(Context context, String url, String[] cookies, String expires,
            String path, String domain) {
        if (TextUtils.isEmpty(url) || cookies == null || cookies.length == 0) {
            return false;
        }
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        for (String cookie : cookies) {
            if (TextUtils.isEmpty(cookie)) {
                continue;
            }
            StringBuilder sb = new StringBuilder(cookie);
            if (!TextUtils.isEmpty(expires)) {
                sb.append("; expires=").append(expires);
            }
            if (!TextUtils.isEmpty(path)) {
                sb.append("; path=").append(path);
            }
            if (!TextUtils.isEmpty(domain)) {
                sb.append("; domain=").append(domain);
            }
            manager.setCookie(url, sb.toString());
        }
        manager.flush();
        return true;
    }

    public static boolean checkCookieSynced(String url) {
        return !TextUtils.isEmpty(CookieManager.getInstance().getCookie(url));
    }

    public static void loadUrl(WebView webView, String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Deletes the page cache the SDK's WebViews keep in the "sdkWebCaches" folder.
     */
    public static void clearCache(Context context) {
        File[] files = context.getDir("sdkWebCaches", Context.MODE_PRIVATE).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    public static void cleanUp(Context context) {
        clearCache(context);
    }

    public static void destroy(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    public static void destroyWebView(WebView webView) {
        destroy(webView);
    }
}
