/*
 * Hosts a forum web page inside an activity: a top bar with a title and two buttons sits over a
 * WebViewer, with a loading view and an error view stacked on the page. The intent constructor
 * builds the start address from intent extras or a configured forum address, fills placeholders
 * and pulls a title from the query string. init() then builds the views and either loads that
 * address or, when it is empty, asks ForumQueryRequest for one and loads the reply through
 * ForumQueryTask. The web client routes app schemes to installed apps, and the chrome client
 * drives the progress view, the title and image picking. Back handling, the JavaScript bridge and
 * the exit confirmation for raffleChance pages all read the shared from, url and targetUrl fields,
 * and the host activity must forward pause, resume, destroy and file chooser results.
 */
package com.qihoo.gamecenter.sdk.support.bbs.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.net.RequestCallback;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.view.WebviewErrPageView;
import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.bbs.query.ForumQueryRequest;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SDKUserCenterJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Create it with the public intent constructor, then call init() to build the views and start
 * loading.
 */
public class BBSView extends RelativeLayout {
    private WebViewer webViewer;
    private ProgressView progressView;
    private WebviewErrPageView errorView;
    private boolean hasLoaded = false;
    private String url;
    private String title;
    private Activity activity;
    private TextView titleView;
    /**
     * uploadMessage holds the callback from the three-argument file chooser and uploadMessage2 the
     * one from the one-argument form; the host reads them back through the getters.
     */
    private ValueCallback uploadMessage, uploadMessage2;
    /**
     * Request code for the image picker; it stays 0 until setFileChooserActivityCode is called.
     */
    private int fileChooserRequestCode;
    /**
     * Maps a URL scheme to the package name that must be installed to handle it; filled in
     * initWebView and read in shouldOverrideUrlLoading.
     */
    private HashMap installedSchemes = null;
    private boolean landscape = false;

    private boolean fileChooserOpened = false;
    /**
     * Width in dp of each side of the top bar. The title is narrowed by twice this and shifted
     * right by it, so it stays centred: at density 2 on a 1080px view, each side is 140px and the
     * title gets 800px.
     */
    private static int sideWidthDp = 70; //按钮栏
    /**
     * Turned off when the address carries a token placeholder, and read once in initWebView, so it
     * must be settled before init() builds the web view.
     */
    private boolean cookieAllowed = true;
    /**
     * Once the launch address fails the web URL pattern this stays false, and every later error
     * page is shown with it.
     */
    private boolean urlValid = true;
    private Intent intent;
    private String from;

    /**
     * Address from the forum query reply with tracking parameters appended; goBack closes the page
     * instead of stepping back once the page reaches it.
     */
    private String targetUrl;//目标地址
    private ImageView closeButton;

    /**
     * Non-null only for push launches; holds three entries from the intent and is reused by
     * prepareDownload.
     */
    HashMap pushParams = null;

    /**
     * Receives calls from the page script through SDKJsHandler; both bridge names registered in
     * initWebView share this one listener.
     */
    protected SDKJsHandler.JsEventListener jsProxy = new SDKJsHandler.JsEventListener() {
        @Override
        public void refreshPage() {
            start();
        }

        @Override
        public void finishActivity() {
            Logger.debug("", "at BBSView mJSProxy finishAct().");
            if (activity != null) {
                activity.finish();
            }

        }

        @Override
        public void closePage() {
            goBack();
        }

        // Starts another SDK function by code, passing the screen orientation, then closes this
        // page; openSettings does the same with code 2087.
        @Override
        public void openCardsPackage() {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2086);
            intent.putExtra("screen_orientation", landscape);
            intent.putExtra("is_in_sdk_call", true);
            NetworkUtil.startFunction(activity, intent, null);
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void openSettings() {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2087);
            intent.putExtra("screen_orientation", landscape);
            intent.putExtra("is_in_sdk_call", true);
            NetworkUtil.startFunction(activity, intent, null);
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onDownloadCallback(int statusCode, String taskId) {
            // The post runs the script call on the web view's thread, as WebView requires; status
            // and task id are quoted into a call to the page's downloadStatus function.
            if (webViewer != null) {
                webViewer.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewer.loadUrl("javascript:downloadStatus('" + statusCode + "','" + taskId + "');");
                    }
                });
            }
        }

        @Override
        public void openNewWebview(String url) {
        }

        @Override
        public void prepareDownload(String url) {
            // Only push launches report. With at least three entries, the entry the constructor
            // stored first is taken out as the push address, downloadUrl is added, and the map is
            // reported with action 4.
            if (null == pushParams) {
                return;
            } else {
                if (pushParams.size() >= 3) {
                    String pushUrl = (String) pushParams.get("");
                    pushParams.remove("");
                    pushParams.put("downloadUrl", url);

                    ActionReporter.reportPush(activity, pushUrl, 4, pushParams);
                }
            }
        }
    };

    /**
     * Resolves the page address in a fixed order: the page_url extra, then the configured forum
     * address; if both are empty the activity shows a toast, is finished and the rest of setup is
     * skipped.
     */
    public BBSView(Activity context, Intent intent, boolean landscape) {
        this(context, landscape);
        this.activity = context;
        this.intent = intent;
        url = intent.getStringExtra("page_url");
        from = intent.getStringExtra("page_from");
        String fromPush = intent.getStringExtra("fromPush");
        if (!TextUtils.isEmpty(fromPush) && "1".equals(fromPush)) {//push进来的
            pushParams = new HashMap();
            pushParams.put("", intent.getStringExtra(""));
            pushParams.put("pushid", intent.getStringExtra("pushid"));
            pushParams.put("pushType", intent.getStringExtra("pushType"));
        }
        if (TextUtils.isEmpty(url)) {
            url = FeatureChecker.getForumUrl(context);
            if (TextUtils.isEmpty(url)) {
                ToastUtils.show(context, "\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5~");
                context.finish();
                return;
            }
        }
        Logger.debug("", "mReqUrl 1 >> ", url);

        // An address containing games.example after its first character is URL-encoded whole and
        // appended to the jump prefix, so it opens through that jump address.
        if (url.indexOf("games.example") > 0) {
            String encodeUrl = "";
            encodeUrl = encodeUrl + URLEncoder.encode(url);
            url = "http://jump.forum.example/index/jump/?" + encodeUrl;
        }
        if (url.indexOf("") > 0 && SdkConfig.needAppendParam()) {
            url = url + (url.indexOf("?") == -1 ? "" : (url.indexOf("?") == url.length() - 1 ? "" : ""));

        }

        // Placeholders are filled one after another; the token placeholder also turns off cookie
        // setting for the web view.
        if (url.contains("#token#")) {
            url = url.replace("#token#", SdkConfig.getToken());
            cookieAllowed = false;
        }
        if (url.contains("#appkey#")) {
            url = url.replace("#appkey#", DisplayUtils.getAppKey(context));
        }
        if (url.contains("#packagename#")) {
            url = url.replace("#packagename#", context.getPackageName());
        }
        if (url.contains("#extraparam#")) {
            url = url.replace("#extraparam#", DisplayUtils.getExtraParam(context));
        }
        Logger.debug("", "mReqUrl>> ", url);
        String decodedUrl;
        // Decoding only serves the title search; url itself keeps its encoded form. If decoding
        // throws, the raw address is searched instead.
        try {
            decodedUrl = URLDecoder.decode(url);
        } catch (Exception e) {
            e.printStackTrace();
            decodedUrl = url;
        }
        // Both markers are seven characters long, so one offset serves either. For example,
        // decoded text ending ?id=5&title=News&p=1 gives start at &title=, end at the next &, and
        // title News; with no later & the title runs to the end. With neither marker the
        // constructor returns and title stays null, leaving the HTML title to fill the bar.
        int start = decodedUrl.indexOf("&title=");
        if (start == -1) {
            start = decodedUrl.indexOf("?title=");
            if (start == -1) {
                return;
            }
        }
        int end = decodedUrl.indexOf("&", start + "&title=".length());
        if (end > start) {
            title = decodedUrl.substring(start + "&title=".length(), end);
        } else {
            title = decodedUrl.substring(start + "&title=".length());
        }

    }

    /**
     * Shared base for the public constructor; only records orientation and resets the picker flag.
     */
    private BBSView(Context context, boolean landscape) {
        super(context);
        this.landscape = landscape;
        fileChooserOpened = false;
    }


    /**
     * The web area is added first and the 48dp bar second, so the bar draws on top; the web area's
     * 48dp top margin keeps the page below it.
     */
    private void setupLayout() {
        setBackgroundColor(0x40000000);
        LinearLayout barContainer = new LinearLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DisplayUtils.dipToPx(activity, 48));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        barContainer.setOrientation(LinearLayout.HORIZONTAL);
        barContainer.setLayoutParams(params);
        barContainer.setBackgroundColor(0xFF363839);

        View webContainer = createWebContainer(activity);
        addView(webContainer);
        addView(barContainer);
        barContainer.addView(createTitleView(activity));//标题
        barContainer.addView(createButtonBar(activity));//按钮

    }

    /**
     * Height is the view height minus the 48dp bar, read when this runs. Web view, progress view
     * and error view share one FrameLayout in that order, so the later overlays cover the page,
     * and an empty help container sits above them all.
     */
    private View createWebContainer(Context context) {
        RelativeLayout.LayoutParams wparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                this.getHeight() - DisplayUtils.dipToPx(activity, 48));
        wparams.topMargin = DisplayUtils.dipToPx(activity, 48);
        wparams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        //整个窗口
        FrameLayout windowLayout = new FrameLayout(context);
        windowLayout.setLayoutParams(wparams);

        //webContainer
        FrameLayout webContainer = new FrameLayout(context);
        webContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        webContainer.setBackgroundColor(0xFFFFFFFF);
        //webView
        initWebView();
        webContainer.addView(webViewer);
        initProgress();
        webContainer.addView(progressView);
        initErrorView();
        webContainer.addView(errorView);
        windowLayout.addView(webContainer);

        FrameLayout helpContainer = new FrameLayout(context);
        helpContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        windowLayout.addView(helpContainer);
        return windowLayout;

    }

    private View createTitleView(Context context) {

        titleView = new TextView(context);
        LinearLayout.LayoutParams loutparams = new LinearLayout.LayoutParams(this.getWidth() - DisplayUtils.dipToPx(context, sideWidthDp) * 2, LayoutParams.MATCH_PARENT);
        loutparams.leftMargin = DisplayUtils.dipToPx(context, sideWidthDp);
        loutparams.gravity = Gravity.CENTER;
        titleView.setLayoutParams(loutparams);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(2);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.getTextSize(activity, 18));
        titleView.setTextColor(Color.WHITE);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(orEmpty(title));
        }
        return titleView;
    }

    private String orEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * Fixed-width right side of the bar with a back image and a close image, split by layout
     * weights 3 and 5. Back hands url to BbsLauncher.handleButtonClick; close asks for
     * confirmation when from is raffleChance and otherwise finishes the activity.
     */
    private View createButtonBar(final Context context) {
        int allw = DisplayUtils.dipToPx(context, sideWidthDp);
        LinearLayout mLayout = new LinearLayout(context);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(allw, LayoutParams.MATCH_PARENT, 15);
        mParams.setMargins(0, 0, 0, 0);
        mLayout.setPadding(0, 0, 0, 0);
        mLayout.setLayoutParams(mParams);
        int backlefetw = DisplayUtils.dipToPx(context, 16);

        ImageView backupImageView = new ImageView(context);
        LinearLayout.LayoutParams blowParams = new LinearLayout.LayoutParams(backlefetw, LayoutParams.MATCH_PARENT, 3);
        backupImageView.setLayoutParams(blowParams);
        ThemeManager.getInstance(context).setStateDrawable(backupImageView, 0x004000B4, 0x004000B5, 0x004000B4);

        backupImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BbsLauncher.handleButtonClick(url, context);
            }
        });

        int closelefetw = backlefetw;

        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(closelefetw, LayoutParams.MATCH_PARENT, 5);
        closeParams.rightMargin = DisplayUtils.dipToPx(context, 14);
        closeParams.leftMargin = DisplayUtils.dipToPx(context, 24);

        closeButton = new ImageView(context);
        closeButton.setLayoutParams(closeParams);
        ThemeManager.getInstance(context).setStateDrawable(closeButton, 0x004000B6, 0x004000B7, 0x004000B6);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断页面来源，如果不是从抽奖机会购买过来，则直接关闭窗口
                if (!TextUtils.isEmpty(from) && from.equals("raffleChance")) {
                    showExitDialog();
                } else {
                    activity.finish();
                }
            }
        });

        Logger.debug("", "allW:", allw, "", backlefetw, "", closeParams.width, "", closeParams.rightMargin, "", closeParams.leftMargin);
        mLayout.addView(backupImageView);
        mLayout.addView(closeButton);
        return mLayout;
    }

    /**
     * A title taken from the launch address wins; the HTML title fills the bar only when none was
     * given.
     */
    private void updateTitle(String htmlTitle) {
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(htmlTitle)) {
            titleView.setText(orEmpty(htmlTitle));
        }

    }

    private String buildUserAgentPrefix(Context context) {
        String ua = DisplayUtils.getUserAgentPrefix() + "-0";
        ua = ua.concat(";" + DisplayUtils.getUserAgentInfo(context));
        return ua;
    }

    // 加载 bbs 地址
    private void loadForumUrl(String forumUrl, String sndPostType, String target) {
        if (webViewer == null) {
            activity.finish();
            return;
        }
        if (TextUtils.isEmpty(forumUrl)) {
            progressView.hideLoading();
            webViewer.loadFailedView(new NotOpenView.RefreshListener() {
                @Override
                public void onRefresh() {
                    start();
                }
            });
            return;
        }
        if (!TextUtils.isEmpty(target)) {
            targetUrl = new String(target);

            targetUrl = targetUrl + (targetUrl.indexOf("?") == -1 ? "?tj=zhushou" : (targetUrl.indexOf("?") == targetUrl.length() - 1 ? "tj=zhushou" : "&tj=zhushou"));
            targetUrl = targetUrl + "&bbsfrom=" + this.from;
        }
        Logger.debug("", "target = ", targetUrl);
        // Every call in this class passes null for sndPostType, so buildForumUrl is skipped on
        // these paths.
        if (!TextUtils.isEmpty(sndPostType)) {
            forumUrl = BbsLauncher.buildForumUrl(activity, forumUrl, sndPostType);
        }

        Logger.debug("", "forumUrl = ", forumUrl);

        //设置cookie
        if (forumUrl.indexOf("") > 0) {
            webViewer.setCookies(SdkConfig.getCookies(), null, "/", "");
        } else if (forumUrl.indexOf("") > 0) {
            webViewer.setCookies(SdkConfig.getCookies(), null, "/", "");
        } else if (forumUrl.indexOf("") > 0) {
            webViewer.setCookies(SdkConfig.getCookies(), null, "/", "");
        }

        // The address is reported before it is loaded, so failed loads are counted too.
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("url", forumUrl);
        ActionReporter.report(activity, "", attributes);

        webViewer.loadUrl(forumUrl);

    }

    //判断是否安装pkg包,不关心是否运行

    private boolean isPackageInstalled(Context context, String pkg) {
        // getPackageInfo throws NameNotFoundException for an absent package, which leaves the
        // result false.
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(pkg, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * Builds the web view and its clients. JavaScript, script-opened windows and UTF-8 text are
     * enabled, the agent string gets the SDK prefix, and the page can reach jsProxy as
     * QhSDKWebView or pageView and a user center handler as ucenterWebview.
     */
    private void initWebView() {
        webViewer = new WebViewer(activity);
        webViewer.setCookieIsAllowSet(cookieAllowed); // 是否允许设置 cookie
        installedSchemes = FeatureChecker.getSchemePackages(activity);
        // 配置 webview
        final WebSettings webSettings = webViewer.getWeibView().getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        String oUA = webSettings.getUserAgentString();
        CommonLog.debug("", "curUA: ", oUA);
        String newUA = buildUserAgentPrefix(webViewer.getContext()) + oUA;
        CommonLog.debug("", "newUA: ", newUA);
        webSettings.setUserAgentString(newUA);
        webViewer.addJavascriptInterface(new SDKJsHandler(webViewer.getWeibView(), this.jsProxy), "QhSDKWebView");
        webViewer.addJavascriptInterface(new SDKJsHandler(webViewer.getWeibView(), this.jsProxy), "pageView");
        webViewer.addJavascriptInterface(new SDKUserCenterJsHandler(webViewer.getWeibView()), "ucenterWebview");
        webViewer.setBackgroundColor(Color.WHITE);
        webViewer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webViewer.setOnWebViewClient(new WebViewer.WebClientListener() {
            private WebViewEx.WebClientBase clientBase = new WebViewEx.WebClientBase();

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("", "shouldOverrideUrlLoading ----------------> ", url);
                DebugLog.log("", "jw url:"+url);
                if (url.startsWith("weixin://")) {  //如果是微信
                    if (!isPackageInstalled(activity, "com.tencent.mm")) {//未安装
                        ToastUtils.showAtGravity(activity, "\u60a8\u9700\u8981\u5148\u5b89\u88c5\u5fae\u4fe1", Gravity.BOTTOM);
                    } else {//已安装
                        // Unlike the other app launches, this one leaves the web view on its
                        // current page instead of stepping back.
                        Intent intentWeChat = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        activity.startActivity(intentWeChat);
                    }
                    return true;
                } else if (url.startsWith("alipays")) {
                    if (!isPackageInstalled(activity, "com.eg.android.AlipayGphone")) {
                        ToastUtils.showAtGravity(activity, "", Gravity.BOTTOM);
                    } else {
                        Intent intentAlipay = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        activity.startActivity(intentAlipay);
                        goBack();
                    }
                    return true;
                }
                // Web URLs skip the scheme table. For a custom link the scheme is looked up, its
                // package checked, and the app opened by ACTION_VIEW before the web view steps
                // back; schemes not in the table fall through to the default client.
                if (!android.util.Patterns.WEB_URL.matcher(url).matches()) {
                    String sheme = DisplayUtils.getScheme(url);
                    Logger.debug("", "sheme:", sheme);
                    if (installedSchemes != null && !TextUtils.isEmpty(sheme) && installedSchemes.containsKey(sheme)) {
                        if (!isPackageInstalled(activity, (String) installedSchemes.get(sheme))) {
                            ToastUtils.showAtGravity(activity, "\u65e0\u6cd5\u542f\u52a8\u6b64\u5e94\u7528\uff0c\u8bf7\u5b89\u88c5\u540e\u518d\u8bd5", Gravity.BOTTOM);
                        } else {
                            Logger.debug("", "installed:  go 2 open.URL:", url);
                            Intent intentAhead = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            activity.startActivity(intentAhead);
                            goBack();
                        }
                        return true;
                    }
                }
                return clientBase.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                // Every page start shows the spinner again; onProgressChanged hides it.
                progressView.showLoading();
                clientBase.onPageStarted(view, url, facIcon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                clientBase.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debug("", "onReceivedError ----------------errorCode> ", errorCode, "\uff0c description:", description);
                // The error overlay is raised over the page before the default client sees the
                // error.
                errorView.showError(urlValid);
                clientBase.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webViewer.setOnWebChromeClient(new WebViewer.ChromeClientListener() {
            private WebViewEx.ChromeClientBase chromeBase = new WebViewEx.ChromeClientBase();

            @Override
            public void openFileChooser(android.webkit.ValueCallback uploadFile, String acceptType, String capture) {
                uploadMessage = uploadFile;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity) getContext()).startActivityForResult(
                        Intent.createChooser(i, "\u9009\u62e9\u9700\u8981\u7684\u64cd\u4f5c"),
                        fileChooserRequestCode);
                fileChooserOpened = true;
            }

            @Override
            public void openFileChooser(android.webkit.ValueCallback uploadMsg) {
                uploadMessage2 = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity) getContext()).startActivityForResult(
                        Intent.createChooser(i, "\u9009\u62e9\u9700\u8981\u7684\u64cd\u4f5c"),
                        fileChooserRequestCode);
                fileChooserOpened = true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return chromeBase.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return chromeBase.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                             String defaultValue, JsPromptResult result) {
                return chromeBase.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the spinner once loading reaches halfway, so at 50 or 60 but not 49, and
                // only while it is still shown; the page then takes focus.
                if (progressView.isShown() && newProgress >= 50) {
                    progressView.hideLoading();
                    webViewer.requestFocus();
                }
                chromeBase.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Logger.debug("", "onReceiveHtmlTitle --- title:" + title);
                if (!TextUtils.isEmpty(title)) {
                    updateTitle(title);
                }
                chromeBase.onReceivedTitle(view, title);
            }
        });

        // Downloads are not handled in the view: the address goes to the system as a browsable
        // ACTION_VIEW and a toast follows. With no activity the download is dropped.
        webViewer.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                if (null == activity) {
                    CommonLog.info("", "mContainer  is emty , so  return . ");
                    return;
                }
                CommonLog.info("", "url=" + url);
                CommonLog.info("", "userAgent=" + userAgent);
                CommonLog.info("", "contentDisposition=" + contentDisposition);
                CommonLog.info("", "mimetype=" + mimetype);
                CommonLog.info("", "contentLength=" + contentLength);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
                ToastUtils.showAtGravity(activity, "", Gravity.BOTTOM);
            }

        });

    }

    /**
     * Starts visible, so the spinner covers the page until progress reaches 50 or an empty address
     * hides it.
     */
    private void initProgress() {
        progressView = new ProgressView(activity);
        progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        progressView.setViewTips(StringResources.getString(StringResources.StringKey.loading_tip));
        progressView.showLoading();
    }

    private void initErrorView() {
        errorView = new WebviewErrPageView(activity, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CommonLog.debug("", " on reload click.");
                retryLoad();
            }
        });
        errorView.setBackgroundColor(Color.WHITE);
        errorView.setViewTips(StringResources.getString(StringResources.StringKey.err_tip));
    }

    /**
     * Reload from the error page goes straight to loadForumUrl with the launch address, skipping
     * the pattern and network checks; with an empty url this shows the not-open page instead of
     * querying again.
     */
    private void retryLoad() {
        errorView.hideError();
        loadForumUrl(url, null, null);
    }

    private void start() {
        loadUrlOrQuery();
    }

    /**
     * start() is also used by the page's refresh request and by the not-open page, so each of
     * those reruns the whole address decision below.
     */
    public void init() {
        setupLayout();
        start();
    }

    /**
     * An empty launch address starts a forum query whose reply loads through ForumQueryTask.
     * Otherwise the address must match the web URL pattern, or urlValid drops to false and the
     * error page shows; a valid address loads only when a network is available, and without one
     * the error page shows.
     */
    private void loadUrlOrQuery() {
        if (TextUtils.isEmpty(url)) {
            ForumQueryRequest bbsQueryTask = new ForumQueryRequest(activity, intent);
            String queryParam = null;
            bbsQueryTask.execute(new ForumQueryTask(this).setQueryParam(queryParam));
        } else {
            Logger.info("", url);
            boolean isUrlOk = Patterns.WEB_URL.matcher(url).matches();
            if (!isUrlOk) {
                urlValid = false;
                CommonLog.debug("", "URL \u683c\u5f0f\u4e0d\u6b63\u786e\u3002");
                errorView.showError(urlValid);
                return;
            }
            if (DisplayUtils.isNetworkAvailable(activity)) {
                loadForumUrl(url, null, null); // 直接加载url
                return;
            } else {
                CommonLog.debug("", "");
                errorView.showError(urlValid);
            }
        }
    }

    /**
     * The host reads these after its picker returns, to pass the chosen file back to the page.
     */
    public ValueCallback getUploadMessage() {
        return uploadMessage;
    }


    public ValueCallback getUploadMessage2() {
        return uploadMessage2;
    }

    /**
     * Returns true when the view dealt with back itself. A raffleChance source shows the exit
     * dialog. When targetUrl is set and the original address, minus &pos=api, equals it, or when
     * there is no target and the current address starts with url, history is cleared and false
     * returned. Otherwise the web view's own back decides, and a destroyed view gives false.
     */
    public boolean goBack() {
        Logger.debug("", "BBsview goback()!!!!!!!");

        if (webViewer == null) {
            return false;
        }
        //判断页面来源，如果是从抽奖页面进入，则弹出框提示
        if (!TextUtils.isEmpty(from) && from.equals("raffleChance")) {
            showExitDialog();
            return true;
        }

        if (!TextUtils.isEmpty(targetUrl)) {
            // 周边当跳转到目标地址的时候，直接关闭
            String originUrl = webViewer.getOriginalUrl();
            if (!TextUtils.isEmpty(originUrl)) {
                originUrl = originUrl.replace("&pos=api", "");
                if (targetUrl.equals(originUrl)) {
                    webViewer.clear();
                    return false;
                }
            }
        } else if (!TextUtils.isEmpty(url)) {
            String crtUrl = webViewer.getUrl();
            if (!TextUtils.isEmpty(crtUrl) && crtUrl.startsWith(url)) {
                webViewer.clear();
                return false;
            }
        }

        return webViewer.goBack();
    }

    /**
     * Nulling the web view makes later goBack, onPause and onResume calls do nothing.
     */
    public void destroy() {
        if (webViewer != null) {
            webViewer.destory();
            webViewer = null;
        }
        fileChooserOpened = false;
    }

    public void onPause() {
        if (webViewer != null) {
            webViewer.pause();
        }
    }

    public void onResume() {
        if (webViewer != null) {
            webViewer.resume();
            Logger.debug("", "onResume ----------------> " + webViewer.getWeibView().getUrl());
        }
    }

    /**
     * Must be set before a page opens a picker, because both chooser callbacks read it at launch.
     */
    public void setFileChooserActivityCode(int requestCode) {
        fileChooserRequestCode = requestCode;
    }

    public void setUploadMsg(ValueCallback uploadMsg) {
        this.uploadMessage = uploadMsg;
    }

    public void setUploadMsg2(ValueCallback uploadMsg) {
        this.uploadMessage2 = uploadMsg;
    }

    /**
     * Holds the view weakly, so a pending query does not keep a closed view alive; if the view is
     * gone when the reply arrives, the reply is dropped.
     */
    private static class ForumQueryTask extends RequestCallback {

        private WeakReference viewRef;
        private String queryParam;

        public ForumQueryTask(BBSView bbsView) {
            viewRef = new WeakReference(bbsView);
        }

        @Override
        public void onResult(String respData, Context context) {
            Logger.debug("", "QueryForumTask ----------------> result = ", respData);
            // content is read as a nested JSON string, then forum_url and target_url. A missing
            // layer leaves forumUrl null and a missing key leaves it empty, and loadForumUrl shows
            // the not-open page in both cases.
            JSONObject masterJson = JsonUtils.parseJsonObject(respData);
            String forumUrl = null;
            String target = null;

            if (masterJson != null) {
                JSONObject contentJson = JsonUtils.parseJsonObject(masterJson.optString("content"));
                if (contentJson != null) {
                    forumUrl = contentJson.optString("forum_url");
                    target = contentJson.optString("target_url");
                }
            }
            BBSView bbsView = (BBSView) viewRef.get();
            if (null != bbsView) {
                bbsView.loadForumUrl(forumUrl, null, target);
            }
        }

        public ForumQueryTask setQueryParam(String queryParam) {
            this.queryParam = String.valueOf(queryParam);

            return this;
        }
    }

    /**
     * Two-button confirmation that back and outside touches cannot dismiss: confirm clears the
     * history and finishes the activity, the other button only closes the dialog.
     */
    private void showExitDialog() {
        //二次确认提示框
        final PayDialog mInitDialog = new PayDialog(activity);
        mInitDialog.initialize(0);
        mInitDialog.setPositiveButton("",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webViewer.clear();
                        activity.finish();
                    }
                },
                -1073741805,
                -1073741804);
        mInitDialog.setNegativeButton("",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mInitDialog.dismiss();
                    }
                },
                -1073741803,
                -1073741802);
        mInitDialog.setCancelable(false);
        mInitDialog.setCanceledOnTouchOutside(false);
        String mText = "\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u6b64\u9875\u9762\u5417\uff1f\u9000\u51fa\u6b64\u9875\u9762\u540e\uff0c\u672c\u6b21\u62bd\u5956\u673a\u4f1a\u5219\u6d88\u5931";
        mInitDialog.setContent(mInitDialog.createMessageView(mText,
                Gravity.CENTER), DisplayUtils.dipToPx(activity, 300), LayoutParams.WRAP_CONTENT);
        mInitDialog.setDialogBackground(-1073741783);
        mInitDialog.setCloseVisible(false);
        mInitDialog.show();

        if (mInitDialog.shouldFinish() && activity != null && !activity.isFinishing()) {
            activity.finish();
        }

    }

}
