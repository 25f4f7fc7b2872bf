/*
 * Builds the customer-service screen inside the host Activity and sends all of its navigation
 * through one Handler. The constructor reads the first tab from the Intent, then initViews puts
 * one of two bodies under the title bar: a web page loaded from the service URL, with an optional
 * partner marker and cookies, or three tab pages whose children post messages back. handleMessage
 * turns 4097 and 4099 into overlays (message flow, attachment viewer) added to this FrameLayout,
 * and 4098 into handleBack. handleBack closes the top overlay first and finishes the Activity only
 * when none is left. Setters let the host give the file-chooser request code and upload callbacks.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.support.component.CustomTabView;
import com.qihoo.gamecenter.sdk.support.component.CustomTitleBar;
import com.qihoo.gamecenter.sdk.support.component.ViewComponent;
import com.qihoo.gamecenter.sdk.support.component.WaitDialog;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import org.json.JSONObject;

/**
 * Root of the customer-service screen: title bar over the service page the support settings name
 * (a web page with a loading overlay), or else over the centre's own tabs (FAQs, feedback, my
 * questions). The feedback flow and attachment viewer are stacked on top as children of this
 * FrameLayout. The handler takes 4097, 4098 and 4099 from the title bar, MyQuestionsLayout and
 * MessageFlow.
 */
public class CServiceMainLayout extends FrameLayout implements Handler.Callback {
    /**
     * Built with this class as its Callback on the thread that creates the layout, so the title
     * bar, the tab pages and the feedback worker thread all reach the views through it.
     */
    private Handler handler;
    private LinearLayout contentLayout;
    private CustomTabView tabView;
    private ViewAttachmentLayout attachmentLayout;
    private CustomTitleBar titleBar;
    private WebViewer webViewer;
    private ProgressView progressView;
    /**
     * Created on the first 4097 and then kept; later questions reuse it, hiding and showing it
     * instead of building it again.
     */
    private MessageFlow messageFlow;

    private Activity activity;

    private boolean enabled = true;

    private ValueCallback uploadMsg;

    private ValueCallback uploadMsg2;

    /**
     * Request code both file-chooser callbacks pass to startActivityForResult; it stays 0 until
     * setFileChooserActivityCode is called.
     */
    private int fileChooserCode;

    private Intent intent;

    /**
     * Index into the three tabs built in initTabs; 0, the FAQ page, when the Intent carries no
     * extra.
     */
    private int defaultTab = 0;

    private CustomTitleBar.BackPressedListener backListener = new CustomTitleBar.BackPressedListener() {
        @Override
        public void onBackPressed() {
            // Goes through the handler, so a title-bar back press takes the same 4098 path as a
            // back request from a child page.
            handler.sendEmptyMessage(4098); // 返回
        }
    };

    public CServiceMainLayout(Activity activity, Intent intent) {
        super(activity);
        this.intent = intent;
        this.handler = new Handler(this);
        this.activity = activity;
        // intent must be non-null, since getIntExtra is called on it; it is also passed on to
        // MessageFlow and MyQuestionsLayout.
        defaultTab = intent.getIntExtra("custom_service_default_tab", 0);
        // Runs last because the title bar listener and the child pages created here use handler
        // and activity.
        initViews();
    }

    private void showMessageFlow(Question question) {
        String title = " 我的意见";
        titleBar.setTitle(title);
        // tabView exists only in tab mode, the only mode that builds MyQuestionsLayout, which is
        // given this handler. The visible page is told it is covered; hideMessageFlow later calls
        // onShow on the same page.
        tabView.getCurrentTab().page.onHide();
        if (messageFlow == null) {
            messageFlow = new MessageFlow(activity, intent);
            messageFlow.setHandler(handler);
            LayoutParams lp = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Added as a direct child after contentLayout, so it draws over both the title bar and
            // the tabs.
            addView(messageFlow, lp);
            messageFlow.setQuestion(question);
            messageFlow.requestFocus();
        } else {
            messageFlow.setQuestion(question);
            messageFlow.setVisibility(View.VISIBLE);
            // Needed because hideMessageFlow brought contentLayout to the front; without it the
            // reused flow would stay underneath.
            bringChildToFront(messageFlow);
            messageFlow.requestFocus();
        }
        tabView.setVisibility(View.GONE);
    }

    private void initViews() {
        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // First child of this FrameLayout; the message flow and attachment viewer added later
        // stack above it.
        addView(contentLayout);
        // 创建标题
        titleBar = new CustomTitleBar(activity);
        titleBar.setTitle(" 游戏客服中心");
        titleBar.setOnBackPressedListener(backListener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(activity, 45f));
                    /*	动态添加视图	*/
        contentLayout.addView(titleBar, lp);
        FrameLayout frameLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(llp);
        contentLayout.addView(frameLayout);  //在已经存在的线形布局下添加帧布局
        // With the service feature off, only the tabs are built and the method returns early, so
        // webViewer and progressView stay null in this mode.
        if (!FeatureChecker.isCustomerServiceEnabled(activity)) {
            // No service page in the support settings: the centre's own tabs.
            initTabs();
            frameLayout.addView(tabView);
            return;
        }
        initWebView();
        frameLayout.addView(webViewer);   //在已经存在的帧布局下添加web
        initProgress();
        // Added after webViewer so it covers the page until onProgressChanged hides it.
        frameLayout.addView(progressView);  //在已经存在的帧布局下添加进度条
        loadForumUrl();
    }

    /** 常见问题, 提意见 and 我的意见, opened on defaultTab; a sent feedback opens 我的意见. */
    private void initTabs() {
        tabView = new CustomTabView(activity);
        final MyQuestionsLayout questions = new MyQuestionsLayout(activity, intent);
        questions.setHandler(handler);
        FeedBackLayout feedback = new FeedBackLayout(activity);
        feedback.setOnFeedbackClickListener(new FeedBackLayout.FeedbackListener() {
            @Override
            public void onFeedback(final String contact, final String description, String extra) {
                // Shown on the UI thread before the send starts; the worker thread touches no
                // views and posts its result back through handler.
                WaitDialog.INSTANCE.show(activity, StringResources.getString(StringResources.StringKey.cservice_msg_sending));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Blocking network call kept off the main thread; answer is the raw
                        // response text parsed below.
                        final String answer = MessageFlow.postFeedback(activity, description, 0, contact);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissed before parsing, so the dialog closes whatever the
                                // outcome.
                                WaitDialog.INSTANCE.dismiss();
                                JSONObject content = null;
                                // A null, empty or non-JSON answer throws here and leaves content
                                // null, which leads to the generic failure toast.
                                try {
                                    content = new JSONObject(answer).optJSONObject("content");
                                } catch (Exception e) {
                                    Logger.debug("CServiceMainLayout", "feedback not sent: ", answer);
                                }
                                // Success needs a content object with is_ok equal to 1; a missing
                                // or other value counts as failure. Index 2 is the third tab.
                                if (content != null && content.optInt("is_ok") == 1) {
                                    ToastUtils.show(activity, "提交成功");
                                    tabView.selectTab(2, false);
                                } else {
                                    // Uses the server's error text when present, else the generic
                                    // string; for example content {is_ok:0, error:""} shows the
                                    // generic send-failure message.
                                    ToastUtils.show(activity, content == null || TextUtils.isEmpty(content.optString("error"))
                                            ? StringResources.getString(StringResources.StringKey.cservice_msg_send_failure)
                                            : content.optString("error"));
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        // titles and pages are paired by index, so both must keep the same order, and defaultTab
        // indexes into them.
        String[] titles = {"常见问题", "提意见", "我的意见"};
        ViewComponent[] pages = {new FAQLayout(activity), feedback, questions};
        CustomTabView.TabItem[] tabs = new CustomTabView.TabItem[3];
        for (int i = 0; i < 3; i++) {
            // TabItem is an inner class of CustomTabView, so each item is created through the
            // tabView instance.
            tabs[i] = tabView.new TabItem();
            tabs[i].title = titles[i];
            tabs[i].colors = new int[] {0, 0};
            tabs[i].page = pages[i];
        }
        tabView.setTabs(tabs, defaultTab);
    }

    //显示附件
    private void showAttachment(Question question) {
        // A fresh viewer is built for each 4099 and removed at the end of dismissAttachment's
        // fade-out.
        attachmentLayout = new ViewAttachmentLayout(activity);
        attachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the viewer closes it, just like a back press.
                dismissAttachment();
            }
        });
        LayoutParams lp3 = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Offset 38 dp from the top of this layout, while the title bar above is 45 dp tall.
        lp3.topMargin = DisplayUtils.dip2px(activity, 38f);
        addView(attachmentLayout, lp3);
        attachmentLayout.setImage(question.attachment);
        // Fades from transparent to opaque over 300 ms; dismissAttachment runs the same fade in
        // reverse.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        attachmentLayout.startAnimation(animation);
    }

    private void initWebView() {
        webViewer = new WebViewer(activity);
        webViewer.setBackgroundColor(Color.WHITE);
        webViewer.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webViewer.setOnWebViewClient(new WebViewer.WebClientListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // Fires for every page start, including links followed inside the page, and shows the
            // loading overlay again each time.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //网页开始加载时触发
                progressView.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //点击网页内链接时触发
                Logger.debug("CServiceMainLayout", "shouldOverrideUrlLoading ----------------> ", url);
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //http请求错误时触发

            }
        });
        webViewer.setOnWebChromeClient(new WebViewer.ChromeClientListener() {
            // Both chooser overloads store their callback, one in uploadMsg2 and the other in
            // uploadMsg, and open a system picker limited to images. getContext() is the Activity
            // given to the constructor, so the cast holds.
            @Override
            public void openFileChooser(ValueCallback tmp) {
                uploadMsg2 = tmp;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity) getContext()).startActivityForResult(
                        Intent.createChooser(i, "选择需要的操作"), fileChooserCode);

            }

            @Override
            public void openFileChooser(ValueCallback tmp, String acceptType,
                                     String capture) {
                uploadMsg = tmp;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity) getContext()).startActivityForResult(
                        Intent.createChooser(i, "选择需要的操作"), fileChooserCode);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Acts only while the overlay is visible. For example, progress 30 keeps it up,
                // and 50 hides it and moves focus to the page.
                if (progressView.isShown()) {
                    // 调整进度
                    if (newProgress >= 50) { // 当进度超过一半就认为页面展示内容
                        progressView.hide();
                        webViewer.requestFocus();
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 当加载到网页正文 时触发
            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                return false;
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return false;
            }
        });

    }

    private void loadForumUrl() {
        if (webViewer == null) {
            // Only reached when no web view was built; the screen closes instead of showing an
            // empty body.
            activity.finish();
            return;
        }
        String forumUrl = FeatureChecker.getServiceUrl();
        // Partner builds add from=partner with the separator the URL needs: no '?' adds
        // '?from=partner', a trailing '?' adds 'from=partner', otherwise '&from=partner'. For
        // example, 'a.html?x=1' becomes 'a.html?x=1&from=partner'.
        if (SdkConfig.isPartnerBuild()) {
            if (!TextUtils.isEmpty(forumUrl)) {
                if (forumUrl.indexOf("?") == -1) {
                    forumUrl = forumUrl + "?from=partner";
                } else if (forumUrl.indexOf("?") == forumUrl.length() - 1) {
                    forumUrl = forumUrl + "from=partner";
                } else {
                    forumUrl = forumUrl + "&from=partner";
                }
            } else {
                // With no configured URL, a default service page keyed by the game key is used.
                forumUrl = "https://service.gamecenter.example/index.html?gkey="
                        + DisplayUtils.getGameKey(activity)
                        + "&from=partner";
            }
        } else {
            if (TextUtils.isEmpty(forumUrl)) {
                forumUrl = "https://service.gamecenter.example/index.html?gkey="
                        + DisplayUtils.getGameKey(activity);
            }
        }

        Logger.debug("CServiceMainLayout", "forumUrl = ", forumUrl);
        // SdkConfig cookies are set only for URLs containing the service domain, scoped to path /
        // and that domain with its subdomains.
        if (forumUrl.indexOf(".gamecenter.example") > 0) {
            webViewer.setCookies(SdkConfig.getCookies(), null, "/",
                    ".gamecenter.example");
        }
        webViewer.loadUrl(forumUrl);
    }

    private void initProgress() {
        progressView = new ProgressView(activity);
        // Translucent dark grey (alpha 0x50 of 0xFF) dims the page behind the tip text.
        progressView.setBackgroundColor(Color.argb(0x50, 0x28, 0x28, 0x28));
        progressView.setViewTips(StringResources.getString(StringResources.StringKey.loading_tip));
        // Visible from the start, so the web view is covered before the first page event arrives.
        progressView.show();
    }

    private boolean hideMessageFlow() {
        // Returns false when there is no flow or it is already hidden, which tells handleBack
        // there is nothing here to close.
        if (messageFlow != null && messageFlow.getVisibility() == View.VISIBLE) {
            // Puts contentLayout back in front, undoing the bringChildToFront in showMessageFlow.
            bringChildToFront(contentLayout);
            messageFlow.reset();
            messageFlow.clearFocus();
            messageFlow.setVisibility(View.GONE);
            tabView.setVisibility(View.VISIBLE);
            titleBar.setTitle(" 游戏客服中心");
            tabView.getCurrentTab().page.onShow();
            // Hides the soft keyboard in case the flow left it open.
            DisplayUtils.hideSoftInput(activity);
            return true;
        }
        return false;
    }

    private void dismissAttachment() {
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Removal waits for the 300 ms fade to end. Clearing the field is what makes
                // handleBack stop treating the viewer as open.
                removeView(attachmentLayout);
                attachmentLayout = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        attachmentLayout.startAnimation(anim);
    }

    public boolean handleBack() {
        // Each back press closes one layer, topmost first. Example: with an attachment open over
        // the flow, the first press fades the attachment, the next press (after the fade) hides
        // the flow, and the third returns false.
        if (attachmentLayout != null) {
            dismissAttachment();
            return true;
        }
        if (hideMessageFlow()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj must be a Question for 4097 and 4099. Any other code is ignored, but the method
        // still returns true.
        switch (msg.what) {
            case 4097: // 显示意见页面
                Question q = (Question) msg.obj;
                showMessageFlow(q);
                break;
            case 4099: // 查看附件
                q = (Question) msg.obj;
                showAttachment(q);
                break;
            case 4098: // 返回
                boolean result = handleBack();
                // Nothing left to close, so the Activity finishes with RESULT_OK.
                if (!result) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                break;
        }
        return true;
    }

    /**
     * Should be set before a chooser opens; otherwise request code 0 is used.
     */
    public void setFileChooserActivityCode(int code) {
        fileChooserCode = code;
    }
    public void setUploadMsg(ValueCallback uploadMsg) {
        this.uploadMsg = uploadMsg;
    }
    public void setUploadMsg2(ValueCallback uploadMsg2) {
        this.uploadMsg2 = uploadMsg2;
    }
}
