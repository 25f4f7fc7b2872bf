package com.qihoo.gamecenter.sdk.support.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.modules.WechatWapPayJsHandler;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.support.StartedSdk;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SDKUserCenterJsHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The SDK's web pages (263, 2091, 2090, 2049), the bridges a page calls, and 2088. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Rule
    public StartedSdk sdk = new StartedSdk();

    private final String[] result = {"none"};

    private Activity open(Intent intent) {
        Matrix2.invokeActivity(sdk.game, intent, data -> result[0] = data);
        return sdk.nextScreen();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theWeChatWapPayPageSendsToWeChatAndClosesWhenThePageSaysSo() {
        sdk.start();
        Activity page = open(new Intent().putExtra("function_code", 263).putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "微信支付")
                .putExtra("WEBVIEW_LAYER_EXTRA_URL", sdk.server.url() + "/wappay.html").putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false));
        WebView web = webView(page.getWindow().getDecorView());
        assertTrue(StartedSdk.loop(() -> (sdk.server.url() + "/wappay.html").equals(shadowOf(web).getLastLoadedUrl()), 5_000));
        assertNotNull(StartedSdk.find(page.getWindow().getDecorView(), "微信支付"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("您需要先安装微信", ShadowToast.getTextOfLatestToast());
        ((WechatWapPayJsHandler) shadowOf(web).getJavascriptInterface("QhSDKWebView")).finishAct();
        assertNull(result[0]);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theWebLayerShowsTheTextItIsGivenAndBackAnswers() {
        sdk.start();
        Activity page = open(new Intent().putExtra("function_code", 2091).putExtra("WEBVIEW_LAYER_EXTRA_URL", "<p>说明</p>"));
        assertEquals("<p>说明</p>", shadowOf(webView(page.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data);
        page.onBackPressed();
        assertNull(result[0]);
    }

    @Test
    public void theForumOpenedFromARaffleAsksBeforeItCloses() throws Exception {
        sdk.publish("config", "appkey=", "{\"bbs_url\":\"" + sdk.server.url() + "/forum.html\"}");
        // A start bulletin of another test may have named the SDK's page.
        FeatureChecker.update(null);
        sdk.start();
        assertTrue(StartedSdk.loop(() -> !FeatureChecker.getForumUrl(sdk.game).isEmpty(), 5_000));
        Activity forum = open(new Intent().putExtra("function_code", 2090).putExtra("page_from", "raffleChance"));
        WebView web = webView(forum.getWindow().getDecorView());
        assertTrue(StartedSdk.loop(() -> (sdk.server.url() + "/forum.html").equals(shadowOf(web).getLastLoadedUrl()), 5_000));
        forum.onBackPressed();
        assertFalse(forum.isFinishing());
    }

    @Test
    public void withNoNetworkThePageShowsItsErrorAndLoadsNothing() {
        sdk.start();
        ConnectivityManager connectivity = (ConnectivityManager) sdk.game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity page = open(new Intent().putExtra("function_code", 2049).putExtra("page_url", sdk.server.url() + "/news.html"));
        StartedSdk.loop(() -> false, 500);
        assertNotNull(StartedSdk.find(page.getWindow().getDecorView(), "出错了，请稍后再试"));
        assertNull(shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void thePagesCallsOnTheBridgesAreAnswered() {
        sdk.start();
        Activity page = open(new Intent().putExtra("function_code", 2049).putExtra("page_url", sdk.server.url() + "/uc.html"));
        WebView web = webView(page.getWindow().getDecorView());
        ((SDKUserCenterJsHandler) shadowOf(web).getJavascriptInterface("ucenterWebview")).setClipBoard("ABC123");
        assertEquals("ABC123", sdk.game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        ((SDKJsHandler) shadowOf(web).getJavascriptInterface("QhSDKWebView")).doShare("来玩", "https://game.example/i", "",
                "", "", "share_type_url", "share2_clip_board");
        ActivityController<ContainerActivity> share = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(sdk.game).getNextStartedActivity()).setup();
        assertTrue(StartedSdk.loop(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:onPayFinished("), 5_000));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\\\"errno\\\":1"));
        // Destroyed, the share screen lets its channel go.
        share.get().finish();
        share.pause().stop().destroy();
    }

    @Test
    public void aCouponOrderAsksForTheAmountItNames() {
        sdk.start();
        Activity page = open(new Intent().putExtra("function_code", 2049).putExtra("page_url", sdk.server.url() + "/uc.html"));
        WebView web = webView(page.getWindow().getDecorView());
        ((SDKJsHandler) shadowOf(web).getJavascriptInterface("QhSDKWebView")).addCouponMallOrder("{\"name\":\"代金券\",\"amount\":\"0.53\"}");
        assertTrue(StartedSdk.loop(() -> shadowOf(page).peekNextStartedActivity() != null, 5_000));
        assertEquals("53", shadowOf(page).getNextStartedActivity().getStringExtra("amount"));
    }

    @Test
    public void theGameUnionWithoutItsAppJustCloses() {
        sdk.start();
        Activity union = open(new Intent().putExtra("function_code", 2088));
        assertTrue(union.isFinishing());
        assertNull(shadowOf(sdk.game.getApplication()).getNextStartedActivity());
        assertEquals("none", result[0]);
    }
}
