/*
 * Hosts a WebView and a failure view in one FrameLayout, and loads a requested URL into the
 * WebView, first pushing cookies through WebCacheUtils when that is allowed. When cookies are set,
 * loading is put off: MSG_COOKIES_SYNCED messages on mHandler poll every 100 ms until
 * WebCacheUtils reports the cookies synced or the attempt cap is reached. Each page start
 * schedules a MSG_LOAD_TIMEOUT message, and a page finish or an error cancels it. If it fires
 * while progress is low, the failure view replaces the WebView and offers a refresh of mReqUrl.
 * pause/resume and clear remove pending messages and record which ones to send again; callers see
 * page and JavaScript events through WebClientListener and ChromeClientListener.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.web.WebCacheUtils;
import com.qihoo.gamecenter.sdk.common.web.control.NetController;

import java.lang.ref.WeakReference;

/**
 * WebView 以及 相关操作封装
 * 
 */
@SuppressWarnings("unused")
public class WebViewer extends FrameLayout {

    private static final String TAG = "WebViewer";

    /**
     * 同步Cookies 进程内最大尝试次数
     */
    private static final int MAX_TRY_TIMES = 8;

    /**
     * 检查Cookies 的时间间隔
     */
    private static final int CHECK_COOKIES_INTERNAL = 100;

    /**
     * 加载 Url 超时时间
     */
    private static final long LOAD_TIMEOUT = 20000;

    /**
     * 消息常量：Cookies已 同步 完成
     */
    private static final int MSG_COOKIES_SYNCED = 0;

    /**
     * 消息常量：WebView 页面加载超时
     */
    private static final int MSG_LOAD_TIMEOUT = 1;

    private Activity mContainer = null;
    private WebViewEx mWebView = null;
    private NotOpenView mFailedOpenView = null;
    /**
     * Cookie values and attributes handed to WebCacheUtils.setCookies on every loadUrl; setCookies
     * fills them and may leave any of them null.
     */
    private String[] mCookies = null;
    private String mExpires = null;
    private String mPath = null;
    private String mDomain = null;
    /**
     * Target of the cookie-sync poll and of the timeout refresh; loadUrl sets it, and so does
     * shouldOverrideUrlLoading when mReloadAble is true.
     */
    private String mReqUrl = null;
    /**
     * Counts poll rounds; loadUrl resets it to 1 before polling. Starting at 1 with a cap of 8, at most
     * seven checks fail before the eighth message loads anyway, so the load starts at most about
     * 800 ms after loadUrl (eight messages at 100 ms each).
     */
    private int mTryTimes = 1;
    /**
     * Set when pause or clear removes a pending message of that kind, so resume knows to send it
     * again.
     */
    private boolean mIsSynedMsgRemoved = false;
    private boolean mIsTimeoutMsgRemoved = false;
    /**
     * When false, links followed inside the page no longer replace mReqUrl, so refresh and cookie
     * polling keep the URL last given to loadUrl.
     */
    private boolean mReloadAble = true;
    /**
     * When false, loadUrl skips WebCacheUtils.setCookies and loads at once.
     */
    private boolean mIsAllowSetCookie = true;
    private NetController mNetController = null;
    /**
     * Created on the constructing thread and bound to its Looper, so the message callbacks, which
     * touch views, run on that thread.
     */
    private Handler mHandler = new MessageHandler(this);
    private WebClient mWebViewClient = new WebClient();
    private ChromeClient mWebChromeClient = new ChromeClient();

    /**
     * Static and holding only a weak reference, so delayed messages still in the queue do not keep
     * the viewer reachable.
     */
    private static class MessageHandler extends Handler {
        private WeakReference viewerRef;

        public MessageHandler(WebViewer viewer) {
            viewerRef = new WeakReference(viewer);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the viewer has been collected, queued messages are dropped without effect.
            final WebViewer viewer = (WebViewer) viewerRef.get();
            if (viewer == null) {
                return;
            }
            switch (msg.what) {
                case MSG_COOKIES_SYNCED: {
                    viewer.trySyncedCookie();
                    break;
                }
                case MSG_LOAD_TIMEOUT: {
                    viewer.showTimeOutView();
                    break;
                }
            }
        }
    }

    /**
     * 超时显示刷新页面。并绑定刷新的响应。
     */
    private void showTimeOutView() {
        // Runs LOAD_TIMEOUT ms after a page start that was not cancelled. At 35% progress the
        // failure view replaces the page; at 60% nothing happens and loading goes on.
        if (mWebView.getProgress() <= 40) {
            loadFailedView(new NotOpenView.RefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh calls loadUrl again, so cookies are set again and polling starts
                    // over.
                    loadUrl(mReqUrl);
                }
            });
        }
    }

    /**
     * 同步 Cookies 到 WebView 中
     */
    private void trySyncedCookie() {
        // Once the cap is reached, the cookie check is skipped and control falls through to the
        // load.
        if (mTryTimes >= MAX_TRY_TIMES) {
            CommonLog.log(TAG, "Try Time out, go");
        } else if (!WebCacheUtils.checkCookieSynced(mReqUrl)) {
            mTryTimes++;
            // Not synced yet: schedule another check in 100 ms and return without loading.
            mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED, CHECK_COOKIES_INTERNAL);
            CommonLog.log(TAG, "Cookies is not synced, wait");
            return;
        } else {
            CommonLog.log(TAG, "Cookies is synced, go");
        }
        // Reached when the cookies are synced or the attempts ran out; either way the page is
        // loaded.
        WebCacheUtils.loadUrl(mWebView, mReqUrl);
    }

    /**
     * 在webview中加入获取 javascript 接口
     * 
     * @param obj
     * @param interfaceName
     */
    public void addJavascriptInterface(Object obj, String interfaceName) {
        mWebView.addJavascriptInterface(obj, interfaceName);
    }

    /**
     * 判定 webview 是否可以回退
     * 
     * @return
     */
    public boolean canGoBack() {
        // Any exception, such as a null mWebView after a failed initWebview, is swallowed and
        // gives false.
        try {
            if (mWebView.canGoBack()) {
                CommonLog.log(TAG, "mWebView.canGoBack():", true);
                return true;
            }
        } catch (Exception e) {
        }
        CommonLog.log(TAG, "mWebView.canGoBack():", false, "");
        return false;
    }

    /**
     * 判定 webview 是否可以前进
     * 
     * @return
     */
    public boolean canGoForward() {
        try {
            if (mWebView.canGoForward()) {
                CommonLog.log(TAG, "mWebView.canGoForward():", true);
                return true;
            }
        } catch (Exception e) {
        }
        CommonLog.log(TAG, "mWebView.canGoForward():", false, "");
        return false;
    }

    /**
     * 清理操作
     */
    public void clear() {
        // remove messages
        if (mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
            // Same message removal as pause, so a later resume sends the removed messages again.
            mHandler.removeMessages(MSG_COOKIES_SYNCED);
            mIsSynedMsgRemoved = true;
        }
        if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
            mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            mIsTimeoutMsgRemoved = true;
        }

        // clear cache
        WebCacheUtils.clearCache(mContainer);
    }

    /**
     * 删除 webview
     */
    public void destory() {
        // remove messages
        clear();

        // clear runs first, so no pending sync or timeout message is left to reach a WebView that
        // WebCacheUtils.destroy has released.
        if (mNetController != null) {
            mNetController.release();
        }

        // 释放webview资源
        WebCacheUtils.destroy(mWebView);
    }

    /**
     * 获取 webview 中的 原始URL
     * 
     * @return
     */
    public String getOriginalUrl() {
        String url;
        try {
            // Returns null when the WebView call throws, including when mWebView was never
            // created.
            url = mWebView.getOriginalUrl();
        } catch (Exception e) {
            url = null;
        }
        return url;
    }

    /**
     * 获取 webview 中的 URL
     * 
     * @return
     */
    public String getUrl() {
        String url;
        try {
            url = mWebView.getUrl();
        } catch (Exception e) {
            url = null;
        }
        return url;
    }

    /**
     * 获取 webview
     * 
     * @return
     */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    public WebViewEx getWeibView() {
        // May return null when WebViewEx construction failed in initWebview.
        return mWebView;
    }

    /**
     * 回退上一个页面
     * 
     * @return
     */
    public boolean goBack() {
        try {
            if (mWebView.canGoBack()) {
                CommonLog.log(TAG, "mWebView.canGoBack():", true);
                // The back step is only taken after canGoBack confirms history exists.
                mWebView.goBack();
                return true;
            }
        } catch (Exception e) {
        }
        CommonLog.log(TAG, "mWebView.canGoBack():", false, "");
        // With no history to go back to, pending messages are still removed and the cache cleared
        // before false is returned.
        clear();
        return false;
    }

    public WebViewer(Activity container) {
        // The WebView is added before the failure view, so the failure view sits on top of it in
        // this FrameLayout.
        super(container);
        mContainer = container;
        initWebview();
        initFailedView();
    }

    /**
     * The failure view stays hidden until loadFailedView shows it.
     */
    private void initFailedView() {
        mFailedOpenView = new NotOpenView(mContainer);
        mFailedOpenView.setVisibility(View.GONE);
        addView(mFailedOpenView);
        if (mNetController == null) {
            // Created only once and given the failure view it works with.
            mNetController = new NetController(mFailedOpenView);
            mNetController.init(mContainer);
        }
    }

    @SuppressLint("NewApi")
    private void initWebview() {
        try {
            // If construction throws, mWebView stays null and nothing is added to the layout;
            // later calls then depend on their own null handling.
            mWebView = new WebViewEx(mContainer);
        } catch (Throwable t) {
            t.printStackTrace();
            return;
        }

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(lp);

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // removeJavascriptInterface exists only from API 11, hence the version check.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // Kept hidden until onProgressChanged reports at least 50%.
        mWebView.setVisibility(View.GONE);

        WebSettings setting = mWebView.getSettings();

        /* 启用JavaScript */
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);

        /* 支持缓存 */
        setting.setAppCacheEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB app cache limit.
        setting.setAppCacheMaxSize(1024 * 1024 * 8);
        // getDir creates the private directory if it is missing and returns its path.
        setting.setAppCachePath(mContainer.getDir("sdkWebCaches", Context.MODE_PRIVATE).getPath());
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setDatabasePath(mContainer.getDir("sdkWebDatabases", Context.MODE_PRIVATE).getPath());
        setting.setSavePassword(false);
        setting.setSaveFormData(false);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        addView(mWebView);
    }

    /**
     * 加载显示失败页面。 将会清除Webview，但是并不会删除Webview。 显示失败页面
     * 
     * @param listener
     */
    public void loadFailedView(NotOpenView.RefreshListener listener) {
        // Wrapped in try because mWebView may be null; the failure view is shown either way.
        try {
            mWebView.stopLoading();
            mWebView.setVisibility(View.GONE);
        } catch (Exception e) {
            // nothing to do.
        }
        // Replaces any earlier refresh listener, so only the latest caller's action runs.
        mFailedOpenView.setOnRefreshWebview(listener);
        mFailedOpenView.show();
        mFailedOpenView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载页面
     * 
     * @param url
     */
    public void loadUrl(String url) {
        // Stored before either branch, because the cookie poll and the timeout refresh both read
        // mReqUrl instead of the argument.
        mReqUrl = url;
        CommonLog.log(TAG, "loadUrl, mReqUrl：", mReqUrl);

        if (!mIsAllowSetCookie) {
            CommonLog.log(TAG, "No Cookie, Send Request");
            WebCacheUtils.loadUrl(mWebView, url);
            return;
        }

        // A true result puts the load off behind the 100 ms sync poll; false loads at once with no
        // cookie wait.
        if (WebCacheUtils.setCookies(mContainer, url, mCookies, mExpires, mPath, mDomain)) {
            CommonLog.log(TAG, "Set Cookie, Send Message");
            mTryTimes = 1;
            // Send message
            mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED, CHECK_COOKIES_INTERNAL);
        } else {
            CommonLog.log(TAG, "No Cookie, Send Request");
            WebCacheUtils.loadUrl(mWebView, url);
        }
    }

    /**
     * Pending sync and timeout messages are removed here, not delayed, and only flags record that
     * they existed.
     */
    public void pause() {
        // remove message
        if (mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
            mHandler.removeMessages(MSG_COOKIES_SYNCED);
            mIsSynedMsgRemoved = true;
        }
        if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
            mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            mIsTimeoutMsgRemoved = true;
        }
    }

    public void resume() {
        // A removed sync message is sent again with no delay. A removed timeout starts a full
        // LOAD_TIMEOUT wait again, so a page still loading is not replaced as soon as resume runs.
        if (mIsSynedMsgRemoved) {
            mHandler.sendEmptyMessage(MSG_COOKIES_SYNCED);
            mIsSynedMsgRemoved = false;
        }
        if (mIsTimeoutMsgRemoved) {
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, LOAD_TIMEOUT);
            mIsTimeoutMsgRemoved = false;
        }
    }

    /**
     * 是否设置Cookies
     * 
     * @param isAllowSetCookie
     */
    public void setCookieIsAllowSet(boolean isAllowSetCookie) {
        mIsAllowSetCookie = isAllowSetCookie;
    }

    public void setCookies(String[] cookies) {
        // Expires, path and domain are passed as null.
        setCookies(cookies, null, null, null);
    }

    public void setCookies(String[] cookies, String expires, String path, String domain) {
        mCookies = cookies;
        mExpires = expires;
        mPath = path;
        mDomain = domain;
    }

    public void setDownloadListener(DownloadListener listener) {
        mWebView.setDownloadListener(listener);
    }

    public void setOnWebChromeClient(ChromeClientListener listener) {
        mWebChromeClient.setListener(listener);
    }

    public void setOnWebViewClient(WebClientListener listener) {
        mWebViewClient.setListener(listener);
    }

    public void setReload(boolean reloadAble) {
        mReloadAble = reloadAble;
    }

    public void setUserAgentString(String ua) {
        mWebView.getSettings().setUserAgentString(ua);
    }

    /**
     * Receives callbacks from ChromeClient; the dialog methods' return value is passed straight
     * back to the WebView.
     */
    public interface ChromeClientListener {
        public void onProgressChanged(WebView view, int newProgress);

        public void onReceivedTitle(WebView view, String title);

        public boolean onJsAlert(WebView view, String url, String message, JsResult result);

        public boolean onJsConfirm(WebView view, String url, String message, JsResult result);

        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

        public default void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "", "");
        }

        /** A listener that chooses no files answers at once with none. */
        public default void showFileChooser(ValueCallback<Uri[]> uploadMsg) {
            uploadMsg.onReceiveValue(null);
        }
    }

    /**
     * Each JavaScript dialog goes to the listener when one is set and to the default
     * WebChromeClient behaviour when none is.
     */
    private class ChromeClient extends WebChromeClient {
        private ChromeClientListener listener = null;

        public void setListener(ChromeClientListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (null != listener) {
                return listener.onJsAlert(view, url, message, result);
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (null != listener) {
                return listener.onJsConfirm(view, url, message, result);
            }
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (null != listener) {
                return listener.onJsPrompt(view, url, message, defaultValue, result);
            }

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The WebView becomes visible at 50% progress. The timeout view only takes over at 40%
            // or less, so the two thresholds do not overlap.
            if (newProgress >= 50) {
                mWebView.setVisibility(View.VISIBLE);
            }

            if (null != listener) {
                listener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (null != listener) {
                listener.onReceivedTitle(view, title);
            }
            // The listener is told first, then the default handling runs.
            super.onReceivedTitle(view, title);
        }

        // 文件选择回调，缺省参数以空串补齐后转发
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (listener != null) {
                listener.openFileChooser(uploadMsg, acceptType, capture);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (listener != null) {
                listener.openFileChooser(uploadMsg, acceptType, "");
            }
        }

        public void openFileChooser(ValueCallback< Uri> uploadMsg) {
            if (listener != null) {
                listener.openFileChooser(uploadMsg, "", "");
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (listener != null) {
                listener.showFileChooser(filePathCallback);
                return true;
            }
            // Returns false when no listener is set, which tells the WebView that
            // filePathCallback will not be handled by the app.
            return false;
        }

    }

    /**
     * Receives callbacks from WebClient; shouldOverrideUrlLoading2 decides whether the WebView
     * loads the URL itself.
     */
    public interface WebClientListener {
        public void onPageStarted(WebView view, String url, Bitmap favicon);

        public void onPageFinished(WebView view, String url);

        public boolean shouldOverrideUrlLoading(WebView view, String url);

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }

    /**
     * webviewclient
     * 
     */
    private class WebClient extends WebViewClient {

        private WebClientListener listener = null;

        public void setListener(WebClientListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CommonLog.log("WebViewerChromeClient", "onPageFinished() ----------------> ", url);
            // A finished page cancels every pending timeout message, so showTimeOutView is not
            // reached for it.
            if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
                mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            }

            if (null != listener) {
                listener.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            CommonLog.log("WebViewerChromeClient", "onPageStarted() ----------------> ", url);
            if (null != listener) {
                listener.onPageStarted(view, url, favicon);
            }
            // Scheduled on every page start, including redirects, so several timeout messages can
            // be queued; removeMessages in the finish and error callbacks removes them all at
            // once.
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, LOAD_TIMEOUT);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            CommonLog.log("WebViewerChromeClient", "onReceivedError() ----------------> ", description);
            // An error only cancels the timeout; this class does not show the failure view here,
            // and the listener decides what to do.
            if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
                mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            }

            if (null != listener) {
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mReloadAble) {
                mReqUrl = url;
            }

            if (null != listener) {
                // With a listener, its answer decides whether the WebView loads the URL itself.
                // Without one, the URL goes through WebCacheUtils.loadUrl and true is returned so
                // the WebView does not load it a second time.
                return listener.shouldOverrideUrlLoading(view, url);
            }

            WebCacheUtils.loadUrl(view, url);
            return true;
        }
    }
}
