package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.SharedPrefs;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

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
        game.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                if (activity == game) {
                    return;
                }
                game.getApplication().unregisterActivityLifecycleCallbacks(this);
                game.getWindow().getDecorView().postDelayed(() -> {
                    View content = activity.findViewById(android.R.id.content);
                    game.print("screen " + activity.getIntent().getIntExtra("function_code", 0) + ": " + texts(content));
                    if (button != null) {
                        View found = find(content, button);
                        game.print("tap " + button + (found == null ? ": not shown" : ""));
                        if (found != null) {
                            ((View) found.getParent()).performClick();
                        }
                    }
                    step.accept(activity);
                }, 1000);
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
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

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
