package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.modules.WechatWapPayJsHandler;
import com.qihoo.gamecenter.sdk.login.plugin.util.SharedPrefs;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SDKUserCenterJsHandler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.shadows.ShadowToast;

import stubs.server.SupportService;

/**
 * Sharing from the game: the share screen (2069) with the ways the stand-in's switches give, the
 * screenless shares (2070, Weibo's 519) and Weibo's answer (2071). The game's callback gets
 * {"errno": 1 shared, 2 cancelled, 3 failed, 0 closed, "share_way", "errmsg"}. -Dways= sets the
 * share ways the publisher switches on (a JSON object; default every way on).
 */
final class ShareJobs {

    static final String WAYS = "{\"weixin_timeline\":1,\"weixin_friends\":1,\"sina_weibo\":1,\"sms\":1,\"copy\":1,"
            + "\"wxid\":\"wx0example\",\"shareWords\":{\"level_up\":\"我升级了，一起来玩！\"}}";

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        addWebTo(jobs);
        // The menu's ways, then the player taps one; WeChat is not installed here.
        jobs.put("share-wechat", game -> menu(game, "微信好友", screen -> {}));
        jobs.put("share-copy", game -> menu(game, "复制链接", screen -> {}));
        // QQ: the player's phone has the QQ client, which answers the share as shared.
        jobs.put("share-qq", game -> {
            PackageInfo qq = new PackageInfo();
            qq.packageName = "com.tencent.mobileqq";
            shadowOf(game.getPackageManager()).installPackage(qq);
            menu(game, "QQ好友", screen -> {
                Intent sent = shadowOf(screen).peekNextStartedActivityForResult().intent;
                game.print("to the QQ client: " + sent.getPackage() + " " + sent.getStringExtra(Intent.EXTRA_TEXT));
                answer(screen, 10103, Integer.getInteger("qq", Activity.RESULT_OK), new Intent());
            });
        });
        // Weibo (519, no screen): the Weibo client gets the post and answers it; its answer comes
        // back to the SDK as 2071.
        jobs.put("share-weibo", game -> signedIn(game, () -> {
            Matrix2.executeCommand(game, share(519).putExtra("share_desc", "我升级了，一起来玩！"), game::answer);
            Intent sent = shadowOf(game).getNextStartedActivity();
            game.print("to the Weibo client: " + (sent == null ? null : sent.getPackage() + " " + sent.getStringExtra(Intent.EXTRA_TEXT)));
            Matrix2.invokeActivity(game, MatrixJobs.code(2071).putExtra("_weibo_resp_errcode",
                    Integer.getInteger("weibo", 0)), data -> game.print("2071 callback: " + data));
        }));
        // SMS: the switch is read; a share by SMS (2070, no screen) is answered as the code does.
        jobs.put("share-sms", game -> signedIn(game, () -> {
            Matrix2.invokeActivity(game, share(2069), data -> {
                game.print("share screen closed: " + data);
                game.print("share ways read: sms " + SharedPrefs.getBoolean(game, "share_switch_sms", false)
                        + ", copy " + SharedPrefs.getBoolean(game, "share_switch_copy", false));
                Matrix2.executeCommand(game, share(2070).putExtra("share_type", "share2_sms"), game::answer);
            });
            onScreen(game, Activity::onBackPressed, null);
        }));
    }

    /** The SDK's web pages, the JS bridge a page calls, the game union and the planning popup. */
    static void addWebTo(Map<String, ExampleActivity.Job> jobs) {
        // 263: the WeChat WAP pay page; the page sends the player to WeChat (not installed here),
        // then calls QhSDKWebView.finishAct().
        jobs.put("web-wappay", game -> MatrixJobs.start(game, () -> {
            onScreen(game, screen -> {
                WebView web = webView(screen);
                shadowOf(web).performSuccessfulPageLoadClientCallbacks();
                game.print("page loaded: " + shadowOf(web).getLastLoadedUrl());
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx0001");
                game.print("toast: " + ShadowToast.getTextOfLatestToast());
                ((WechatWapPayJsHandler) shadowOf(web).getJavascriptInterface("QhSDKWebView")).finishAct();
            }, null);
            Matrix2.invokeActivity(game, MatrixJobs.code(263).putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "微信支付")
                    .putExtra("WEBVIEW_LAYER_EXTRA_URL", System.getProperty("url", SdkConfig.getServerUrl() + "/wappay.html?prepay_id=wx0001"))
                    .putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false), data -> game.answer("263 callback: " + data));
        }));
        // 2091: the web page layer shows the text it is given, titled; back closes it.
        jobs.put("web-layer", game -> MatrixJobs.start(game, () -> {
            onScreen(game, screen -> {
                shadowOf(webView(screen)).performSuccessfulPageLoadClientCallbacks();
                game.print("page shows: " + shadowOf(webView(screen)).getLastLoadDataWithBaseURL().data);
                screen.onBackPressed();
            }, null);
            Matrix2.invokeActivity(game, MatrixJobs.code(2091).putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "支付说明")
                    .putExtra("WEBVIEW_LAYER_EXTRA_URL", "<p>充值 1 元得 10 金币</p>"), data -> game.answer("2091 callback: " + data));
        }));
        // 2090: the forum the support settings name (bbs_url), from page_from; from a raffle
        // (-Dfrom=raffleChance, the default) back asks before it leaves.
        jobs.put("web-forum", game -> {
            SupportService.publish(SdkConfig.getServerUrl(), "config", "appkey=" + DisplayUtils.getAppKey(game),
                    ("{\"bbs_url\":\"" + SdkConfig.getServerUrl() + "/forum.html?title=游戏论坛\"}").getBytes(StandardCharsets.UTF_8));
            SignIn.signIn(game, () -> {
                onScreen(game, screen -> {
                    game.print("forum loaded: " + shadowOf(webView(screen)).getLastLoadedUrl());
                    screen.onBackPressed();
                    game.getWindow().getDecorView().postDelayed(() -> game.answer("after back: "
                            + (screen.isFinishing() ? "closed" : LoginJobs.texts(dialog()))), 500);
                }, null);
                Matrix2.invokeActivity(game, MatrixJobs.code(2090).putExtra("page_from", System.getProperty("from", "raffleChance")),
                        data -> game.print("2090 callback: " + data));
            });
        });
        // A page's calls on the bridges (ucenterWebview, QhSDKWebView): copy, the app's status,
        // and a share by copy from the page, answered to the page.
        jobs.put("web-jsbridge", game -> SignIn.signIn(game, () -> {
            onScreen(game, screen -> {
                WebView web = webView(screen);
                SDKUserCenterJsHandler center = (SDKUserCenterJsHandler) shadowOf(web).getJavascriptInterface("ucenterWebview");
                center.setClipBoard("邀请码 ABC123");
                game.print("setClipBoard: toast " + ShadowToast.getTextOfLatestToast());
                center.notifyAppinfoCallback("{\"apkid\":\"" + game.getPackageName() + "\"}");
                web.post(() -> game.print("notifyAppinfoCallback: page gets " + shadowOf(web).getLastLoadedUrl()));
                ((SDKJsHandler) shadowOf(web).getJavascriptInterface("QhSDKWebView")).doShare("来玩我的游戏",
                        "https://game.example/invite", "一起来玩", "", "", "share_type_url", "share2_clip_board");
                game.getWindow().getDecorView().postDelayed(() -> {
                    game.print("doShare: toast " + ShadowToast.getTextOfLatestToast());
                    game.answer("page gets " + shadowOf(web).getLastLoadedUrl());
                }, 3000);
            }, null);
            Matrix2.invokeActivity(game, MatrixJobs.code(2049).putExtra("page_url", SdkConfig.getServerUrl() + "/usercenter.html"),
                    data -> game.print("2049 callback: " + data));
        }));
        // 2088: the game union app is not installed here.
        jobs.put("web-gameunion", game -> MatrixJobs.start(game, () -> {
            onScreen(game, screen -> game.answer("2088 screen " + (screen.isFinishing() ? "closed" : "open")
                    + ", app started: " + shadowOf(game.getApplication()).getNextStartedActivity()), null);
            Matrix2.invokeActivity(game, MatrixJobs.code(2088), data -> game.print("2088 callback: " + data));
        }));
        // The stand-in has a planning ("normal" bulletin) for the game: it shows after sign-in;
        // "查看详情" opens its page.
        jobs.put("planning", game -> {
            SupportService.publish(SdkConfig.getServerUrl(), "bulletin", "kind=activity", ("{\"activity\":{\"id\":12,"
                    + "\"type\":\"normal\",\"title\":\"五一充值送豪礼\",\"description\":\"活动期间充值双倍返利\","
                    + "\"showtimes\":1,\"direct_url\":\"" + SdkConfig.getServerUrl() + "/huodong.html\"},\"lamp\":[]}").getBytes(StandardCharsets.UTF_8));
            SignIn.signIn(game, () -> game.getWindow().getDecorView().postDelayed(() -> {
                View popup = find(game.findViewById(android.R.id.content), "查看详情");
                game.print("planning: " + LoginJobs.texts(game.findViewById(android.R.id.content)));
                if (popup == null) {
                    game.answer("no planning shown");
                    return;
                }
                onScreen(game, screen -> game.answer("opened " + screen.getIntent().getIntExtra("function_code", 0) + " "
                        + screen.getIntent().getStringExtra("page_url") + " from " + screen.getIntent().getStringExtra("page_from")), null);
                popup.performClick();
            }, 2000));
        });
    }

    private static WebView webView(Activity screen) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(screen.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof WebView) {
                return (WebView) view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        throw new IllegalStateException("no web page on screen");
    }

    /** The newest window's view (a dialog over the screen). */
    private static View dialog() {
        try {
            java.util.List<View> roots = ExampleLauncher.windowViews();
            return roots.get(roots.size() - 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in, publishes the share ways, then runs next. */
    private static void signedIn(ExampleActivity game, Runnable next) {
        SignIn.signIn(game, () -> {
            try {
                publish(game, System.getProperty("ways", WAYS));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            next.run();
        });
    }

    /**
     * Opens the share menu twice: the first opening reads the switches (the menu shows before
     * they arrive), the player closes it; the second shows the ways switched on, and the player
     * taps the button; then the client's part, if any, is played on the screen.
     */
    private static void menu(ExampleActivity game, String button, Consumer<Activity> client) {
        signedIn(game, () -> {
            Matrix2.invokeActivity(game, share(2069), data -> {
                game.print("first share screen closed: " + data);
                Matrix2.invokeActivity(game, share(2069), result -> {
                    ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard.hasPrimaryClip()) {
                        game.print("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
                    }
                    game.answer(result);
                });
                onScreen(game, client, button);
            });
            onScreen(game, Activity::onBackPressed, null);
        });
    }

    /** The game's share: a link with its title and text, from the slot "level_up". */
    private static Intent share(int code) {
        return MatrixJobs.code(code).putExtra("share_url", "https://game.example/invite?from=player1")
                .putExtra("share_title", "来玩我的游戏").putExtra("share_slot", "level_up")
                .putExtra("share_icon", "").putExtra("screen_orientation", false);
    }

    static void publish(Context context, String ways) throws Exception {
        String appId = DisplayUtils.getAppId(context);
        HttpURLConnection conn = (HttpURLConnection) new URL(SdkConfig.getServerUrl() + "/stub/share/switch?appid="
                + (TextUtils.isEmpty(appId) ? "" : appId)).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(ways.getBytes(StandardCharsets.UTF_8));
        }
        conn.getResponseCode();
        conn.disconnect();
    }

    /** The SDK screen hands an Activity result on, as Android does when the client returns. */
    private static void answer(Activity screen, int requestCode, int resultCode, Intent data) {
        try {
            java.lang.reflect.Method method = screen.getClass().getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(screen, requestCode, resultCode, data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** On the next SDK screen: prints it, taps button (when given), then runs step. */
    static void onScreen(ExampleActivity game, Consumer<Activity> step, String button) {
        SupportJobs.onScreen(game, activity -> {
            View content = activity.findViewById(android.R.id.content);
            game.print("screen " + activity.getIntent().getIntExtra("function_code", 0) + ": " + LoginJobs.texts(content));
            if (button != null) {
                View found = find(content, button);
                game.print("tap " + button + (found == null ? ": not shown" : ""));
                if (found != null) {
                    ((View) found.getParent()).performClick();
                }
            }
            step.accept(activity);
        });
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
