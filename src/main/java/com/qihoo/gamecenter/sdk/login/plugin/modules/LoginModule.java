/*
 * Hosts a web page inside a plugin activity. run records the host activity and intent, applies the
 * screen orientation and installs the inner ActivityControl. Its onCreateControl builds a title
 * bar, a WebView, an error view and a progress overlay, then loads either inline HTML or a URL
 * from the intent extras. URL loads first go through LoginStateSync and then loadUrl, which gives
 * tenpay URLs a Referer and hides the activity's content. weixin: links are handed to an external
 * app with request code 3001, and the activity finishes with that app's result code.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginStateSync;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * WebView 页面模块，支持微信 WAP 支付跳转
 */
@SuppressLint("NewApi")
public class LoginModule implements ActivityLoader.ControlCallback {
    /**
     * Set only in run; every other method here assumes run has already stored the host activity
     * and intent.
     */
    private Activity activity;
    private Intent intent;
    private WebViewEx webView;//WebView实例
    private TextView titleView;//用来显示标题内容
    private LinearLayout rootLayout;//根布局
    private String pageName;//页面名称
    private ThemeManager themeHelper;//处理皮肤
    private ProgressView progressView;//进度框
    private LinearLayout errorLayout;//错误视图
    private TextView refreshText;//刷新按钮
    /**
     * Used when launching the weixin: intent; onActivityResultControl matches the literal 3001, so
     * the two values must stay equal.
     */
    final private int requestCode = 3001;

    /**
     * Set by loadContent only on the URL path; for inline HTML it stays null, so a later refresh
     * through loadUrl does nothing.
     */
    private String url = null;

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Cuts the URL at the first "&redirect_url=", which also drops every parameter after it. For
     * example "h?a=1&redirect_url=x&b=2" becomes "h?a=1". The URL is returned unchanged when the
     * marker is absent, including when redirect_url follows "?" instead of "&".
     */
    private String trimRedirectUrl(String url) {
        int start2 = url.indexOf("&redirect_url=");
        if (start2 < 0) {
            return url;
        }
        url = url.substring(0, start2);
        CommonLog.debug("WebViewLayer", url);
        return url;
    }

    /**
     * 加载内容到WebView中 需要加载的URL
     */
    private void loadContent() {
        // Both strings come from intent extras; the load-URL-data flag defaults to true, so
        // without that extra the content is treated as HTML markup.
        String title = intent.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE");
        String content = intent.getStringExtra("WEBVIEW_LAYER_EXTRA_URL");
        boolean urlData = intent.getBooleanExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", true);// 判断是否使用urlData链接
        titleView.setText(title);// 设置标题的显示
        if (urlData) {
            // 直接加载数据
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            // 同步登录状态后再加载URL
            url = content;
            // loadUrl runs once syncing reports back, whether or not the sync succeeded; the
            // success flag is ignored.
            LoginStateSync.syncLoginState(webView, content, new LoginStateSync.LoginStateListener() {
                @Override
                public void onSynced(boolean success) {
                    loadUrl();
                }
            });
        }
    }

    /**
     *显示进度框
     * @param con
     */
    private void showLoading(Context con) {
        // Each call makes a new ProgressView and replaces the field. buildLayout adds this
        // instance to the web frame, and the WebViewClient callbacks show and hide it.
        progressView = new ProgressView(con);
        // Alpha 0x50 (80 of 255) gives a translucent dark grey backdrop behind the loading tip.
        progressView.setBackgroundColor(Color.argb(0x50, 0x28, 0x28, 0x28));
        progressView.setViewTips(LoginStrings.getString(StringKey.loading_tip));
        progressView.show();
    }

    /**
     * 判断应用是否安装
     * @param con
     * @param packageName
     * @return
     */
    private boolean isPackageInstalled(Context con, String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is not installed, and that
        // exception is the "not installed" answer.
        PackageManager pm = con.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 创建错误视图
     * @param con
     * @return
     */
    private View createErrorView(Context con) {
        // Kept in a field so showError and hideError can swap it with the WebView; it starts out
        // GONE.
        errorLayout = new LinearLayout(con);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
        errorLayout.setLayoutParams(flp);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));//错误View的背景色
        
        //显示的文本框
        TextView tv = new TextView(con);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
        tv.setLayoutParams(llp);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.errorText);
        tv.setText("网络异常，等会儿再试吧");
        errorLayout.addView(tv);

        //显示的刷新按钮
        refreshText = new TextView(con);
        llp = new LinearLayout.LayoutParams(-2, -2);
        llp.topMargin = NetworkUtil.dip2px(con, 10);
        refreshText.setLayoutParams(llp);
        refreshText.setTextColor(Color.BLACK);
        refreshText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.linkText);
        refreshText.setText(Html.fromHtml("<u>点击此处刷新</u>"));
        // Retries the stored URL and then shows the WebView again. With no stored URL, the retry
        // does nothing but the error view is still hidden.
        refreshText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadUrl();
                hideError();
            }
        });
        errorLayout.addView(refreshText);

        errorLayout.setVisibility(View.GONE);
        return errorLayout;
    }

    /**
     * 构建整个布局
     */
    private void buildLayout() {
        // Builds a vertical root: a 39dp title bar on top, then a weighted frame that stacks the
        // WebView, the error view and the progress overlay in that order.
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout titlebarLayout = new RelativeLayout(activity);
        themeHelper.setBackground(titlebarLayout, -1073741767);//设置标题栏背景图片

        //标题栏显示高度
        int b = NetworkUtil.dip2px(activity, 39);
        rootLayout.addView(titlebarLayout, LayoutParams.MATCH_PARENT, b);

        //定义标题栏的padding的值
        int padding = NetworkUtil.dip2px(activity, 4);
        int margin = NetworkUtil.dip2px(activity, 12);

        RelativeLayout.LayoutParams ib = new RelativeLayout.LayoutParams(NetworkUtil.dip2px(activity, 20), NetworkUtil
                .dip2px(activity, 28));
        ib.leftMargin = margin;
        ib.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ImageView imagebutton = new ImageView(activity);
        // The back image ends the page the same way as the back key with no history and the
        // JavaScript finish callback: through finishWithCallback.
        imagebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWithCallback();
            }
        });
        themeHelper.setImageSelector(imagebutton, 1073741882, 1073741883, 0);
        imagebutton.setPadding(padding, padding, padding, padding);
        titlebarLayout.addView(imagebutton, ib);

        RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        titleView = new TextView(activity);
        titleView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.titleText);
        titlebarLayout.addView(titleView, rl_lp);

        FrameLayout webviewLayout = new FrameLayout(activity);

        webView = new WebViewEx(activity);
        webView.getSettings().setPluginsEnabled(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);
        // JavaScript must be on for pages to call the bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setScrollBarStyle(0x02000000);
        // Pages reach the WechatWapPayJsHandler through the global name "QhSDKWebView"; its finish
        // callback closes the activity through the host callback.
        webView.addJavascriptInterface(
                new WechatWapPayJsHandler().setFinishCallback(new WechatWapPayJsHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        finishWithCallback();
                    }
                }),
                "QhSDKWebView"
        );
        //此处将在其版本11及以上的搜索用于说明一些信息小部件与一个特定的webview的用户界面的JavaBridge接口
        if (Build.VERSION.SDK_INT >= 11) {
            // removeJavascriptInterface exists only from API 11, hence the version check; it takes
            // away the interface registered under that name.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        //禁用长按选择文本
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so no text selection or context menu starts.
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webviewLayout.addView(webView, new FrameLayout.LayoutParams(-1, -1));

        // Children added later draw above earlier ones in a FrameLayout, so the error view covers
        // the WebView and the progress view (added last) covers both.
        webviewLayout.addView(createErrorView(activity));

        // Zero height with weight 1 gives the web frame all the height left below the 39dp title
        // bar.
        LinearLayout.LayoutParams rll = new LinearLayout.LayoutParams(-1, 0);
        rll.weight = 1;//将所有的widget的权重，用以在他们之间定义可将空间分配的大小
        rootLayout.addView(webviewLayout, rll);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // progressView already exists here, because showLoading runs at the end of
                // buildLayout and loads start only afterwards in loadContent.
                progressView.hide();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressView.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(
                    final WebView view,
                    int errorCode,
                    String description,
                    String failingUrl
            ) {
                // On a load error, loading stops and the error view replaces the WebView until the
                // user taps refresh.
                view.stopLoading();
                progressView.hide();
                showError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // weixin: links are not loaded in the WebView. If package com.tencent.mm is
                // missing, a toast appears and the link is dropped; otherwise an ACTION_VIEW
                // intent opens it. Returning true in both cases keeps the WebView from loading the
                // link.
                if (url.startsWith("weixin:")) {
                    if (!isPackageInstalled(activity, "com.tencent.mm")) {
                        ToastUtils.showToast(activity, "您需要先安装微信", Gravity.BOTTOM);
                        return true;
                    }
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // The result returns through ActivityControl.onActivityResultControl, which
                    // finishes this activity.
                    activity.startActivityForResult(intent, requestCode);//通过startActivityForResult调用微信支付页面
                    return true;
                }
                // Every other URL gets the default handling and loads inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);

            }
        });

        // The overlay shows at once and stays until onPageFinished or onReceivedError hides it.
        showLoading(activity);
        webviewLayout.addView(progressView);
        activity.setContentView(rootLayout);
    }

    /**
     * 返回并且销毁页面
     */
    private void finishWithCallback() {
        ((ActivityControlHost) (activity)).execCallback(null);
        // The host callback runs with null data before finish, so the caller hears of the close
        // before the activity goes away.
        activity.finish();
    }

    /**
     * 由于网络异常显示错误视图
     */
    private void showError() {
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏错误视图
     */
    private void hideError() {
        errorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载URL，微信支付的宿主WAP影藏
     */
    private void loadUrl() {
        // A null or empty URL loads nothing.
        if (TextUtils.isEmpty(url)){
            return;
        }
        // The check ignores case and matches the tenpay host anywhere in the URL, not only as the
        // host part.
        if (url.toLowerCase(Locale.CHINESE).contains("wx.tenpay.com")) {
            String refer = "http://merchant.example";
            // On Android 4.4.3 and 4.4.4 only, a one-line page with base URL refer redirects by
            // script to the full, untrimmed URL. The URL is escaped so it cannot end the script
            // string.
            if ("4.4.3".equals(android.os.Build.VERSION.RELEASE) || "4.4.4".equals(android.os.Build.VERSION.RELEASE)) {
                String html = "<script>window.location.href=\"" + escapeJsString(url) + "\";</script>";
                webView.loadDataWithBaseURL(refer, html, "text/html", "utf-8", null);
            } else {
                // Other releases load the trimmed URL directly and send refer as the Referer
                // header.
                Map<String, String> extraHeader = new HashMap<>();
                extraHeader.put("Referer", refer);
                webView.loadUrl(trimRedirectUrl(url), extraHeader);
            }
            // After a tenpay load, the activity's content root is hidden and the window background
            // is made fully transparent (alpha 0), so nothing of this page is visible.
            activity.findViewById(android.R.id.content).setVisibility(View.GONE);//View中的所有子View均不可见
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));//设置窗口的透明颜色
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * 运行，初始化数据，设置监听 ：Called by the framework. Perform plugin-specific initialization and start the
     * plugin
     */
    @Override
    public void run(ActivityHost host, Intent intent) {
        // The host must be both an Activity and an ActivityControlHost, because the casts here and
        // in finishWithCallback require it.
        this.activity = (Activity) host;
        this.intent = intent;
        pageName = IntentParams.getPageName(this.intent);
        themeHelper = ThemeManager.getInstance(this.activity);

        Bundle bundle = this.intent.getExtras();
        // When the extra is absent, isLandscape defaults to true.
        boolean isLandscape = bundle.getBoolean("screen_orientation", true);
        NetworkUtil.applyScreenOrientation(isLandscape, this.activity); // 判断横竖屏问题
        // If installing the control fails, the error is only logged. No layout is built then,
        // because buildLayout runs only from onCreateControl.
        try {
            ((ActivityControlHost) activity).setActivityControl(new ActivityControl((ActivityHost) activity));
        } catch (Exception e) {
            Logger2.error("WebViewLayer", "set control in run error!", e);
        }
    }

    /**
     * 内部类
     */
    private class ActivityControl extends BaseActivityControl {

        public ActivityControl(ActivityHost activity) {
            super(activity);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            // Only request 3001 is handled. Its result code is passed on with an empty intent, and
            // the activity finishes without calling the host callback.
            switch (requestCode) {
                case 3001:
                    Intent intent = new Intent();
                    activity.setResult(resultCode, intent);
                    activity.finish();
                    break;
            }
        }

        @Override
        public void onBackPressedControl() {
            // Back first steps through WebView history; the page closes only when there is no
            // earlier entry.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finishWithCallback();
            }
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // buildLayout must come first, because loadContent uses titleView and webView, which
            // it creates.
            buildLayout();
            loadContent();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            // The WebView is detached from its parent and its children are cleared before destroy
            // is called.
            if (webView != null) {
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            }
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            // Runs on every resume and forces portrait, except when target SDK is 27 or higher on
            // Android 8.0 (API 26) or later. Example: target 26 on Android 9 is forced to
            // portrait; target 28 on Android 7 is also forced.
            int targetSdkVer = activity.getApplicationInfo().targetSdkVersion;
            if (targetSdkVer >= 27) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // 目标SDK 27及以上且系统为Android 8.0及以上时不强制竖屏
                    return;
                }
            }
            int orirentation = activity.getResources().getConfiguration().orientation;
            if (orirentation != Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

}
