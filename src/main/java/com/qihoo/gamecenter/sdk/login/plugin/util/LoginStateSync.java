package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.web.WebCacheUtils;

/**
 * Gives a web page the signed-in user: the Q and T cookies are set for its address before it
 * loads.
 */
public class LoginStateSync {

    public interface LoginStateListener {
        void onSynced(boolean succeed);
    }

    /** The listener hears true when the user's cookies were set for the page. */
    public static void syncLoginState(WebView webView, String url, LoginStateListener listener) {
        boolean synced = WebCacheUtils.setCookies(webView.getContext(), url,
                LoginInfo.isLoggedIn() ? LoginInfo.getQihooToken() : null, null, "/", null);
        if (listener != null) {
            listener.onSynced(synced);
        }
    }
}
