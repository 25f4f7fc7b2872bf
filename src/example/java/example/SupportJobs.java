package example;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.shadows.ShadowSystemClock;

import stubs.server.SupportService;

/**
 * The SDK's support screens: the quit dialog, the bulletins and marquee
 * at start, system messages and the gift list. What the stand-in server answers is published to
 * it first, as the SDK's publisher would.
 */
final class SupportJobs {

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("sdk-quit", game -> MatrixJobs.start(game, () -> {
            // -Dbutton=返回游戏 presses the other button.
            String button = System.getProperty("button", "退出游戏");
            onScreen(game, screen -> {
                View dialog = screen.findViewById(android.R.id.content);
                game.print("quit dialog: " + LoginJobs.texts(dialog));
                click(dialog, button);
            });
            Matrix2.invokeActivity(game, MatrixJobs.code(2050), game::answer);
        }));
        jobs.put("sdk-gifts", game -> {
            publish("gift", "appid=", "[{\"id\":\"g1\",\"title\":\"新手礼包\",\"description\":\"金币 x100\","
                    + "\"content\":\"金币、体力\",\"codes\":[\"GIFT-0001\",\"GIFT-0002\"]}]");
            MatrixJobs.start(game, () -> {
                onScreen(game, screen -> {
                    View root = screen.findViewById(android.R.id.content);
                    game.print("gift list: " + LoginJobs.texts(root));
                    click(root, "复制");
                    ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
                    game.answer("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
                });
                Matrix2.invokeActivity(game, MatrixJobs.code(2074), data -> game.print("gift list callback: " + data));
            });
        });
        jobs.put("sdk-bulletins", game -> {
            String files = SdkConfig.getServerUrl() + "/stub/support/file/";
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
            SupportService.publish(SdkConfig.getServerUrl(), "file", "name=match.png", picture.toByteArray());
            // The start bulletin (its page opens in the detail window), the picture bulletin and
            // the marquee.
            publish("bulletin", "kind=popwin", "{\"h5_url\":\"" + files + "notice.html\",\"popwin\":{\"id\":7,\"when_pop\":0}}");
            publish("bulletin", "kind=activity", "{\"activity\":{\"id\":8,\"type\":\"match\",\"background\":\""
                    + files + "match.png\",\"direct_url\":\"" + files + "match.html\",\"ext\":{}},"
                    + "\"lamp\":[{\"id\":9,\"type\":\"lamp\",\"title\":\"活动\",\"description\":\"周末双倍经验\","
                    + "\"background\":\"\",\"direct_url\":\"" + files + "lamp.html\"}]}");
            onScreens(game, screen -> game.print((screen.isFinishing() ? "closed" : "shown") + " screen "
                    + screen.getIntent().getIntExtra("function_code", 0) + " for " + screen.getIntent().getStringExtra("url")));
            MatrixJobs.start(game, () -> game.getWindow().getDecorView().postDelayed(() -> {
                // The player waits half a minute: the picture bulletin and the marquee wait that
                // long for a login before they show.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
                game.getWindow().getDecorView().postDelayed(() -> {
                    View content = game.findViewById(android.R.id.content);
                    game.print("game screen: " + LoginJobs.texts(content));
                    Matrix2.destroy(game);
                    game.answer("marquee after destroy: " + (LoginJobs.texts(content).isEmpty() ? "gone" : LoginJobs.texts(content)));
                }, 2000);
            }, 1000));
        });
        jobs.put("sdk-messages", game -> {
            publish("message", null, "{\"id\":\"m1\",\"title\":\"今晚维护公告\",\"content\":\"服务器今晚 2 点维护一小时\","
                    + "\"time\":\"2024-05-01 10:00\"}");
            // The support settings name the page 2057 opens.
            publish("config", "appkey=" + DisplayUtils.getAppKey(game), "{\"page_url\":\""
                    + SdkConfig.getServerUrl() + "/messages.html\"}");
            game.registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    game.print("broadcast: " + intent.getAction());
                    game.getWindow().getDecorView().postDelayed(() -> {
                        // The banner is a window of its own over the game: the player taps it.
                        View banner = banner();
                        game.print("banner: " + LoginJobs.texts(banner));
                        onScreen(game, list -> {
                            game.print("message list: " + LoginJobs.texts(list.findViewById(android.R.id.content)));
                            list.onBackPressed();
                            Matrix2.invokeActivity(game, MatrixJobs.code(2057), data -> game.print("2057 callback: " + data));
                            onScreen(game, page -> game.answer("message page opened: " + page.getIntent().getStringExtra("page_url")));
                        });
                        banner.performClick();
                    }, 500);
                }
            }, new IntentFilter("action_receive_new_system_message"));
            MatrixJobs.start(game, () -> game.print("waiting for the message query"));
        });
    }

    /** The system message banner among the windows on screen. */
    private static View banner() {
        try {
            for (View view : ExampleLauncher.windowViews()) {
                if (view.getClass().getSimpleName().equals("MessageFloatWindow")) {
                    return view;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no message banner on screen");
    }

    private static void publish(String what, String query, String json) throws Exception {
        SupportService.publish(SdkConfig.getServerUrl(), what, query, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs step on the next SDK screen once it is up (its content loads on window focus). */
    static void onScreen(ExampleActivity game, Consumer<Activity> step) {
        watch(game, false, step);
    }

    /** Runs step on every SDK screen that comes up. */
    static void onScreens(ExampleActivity game, Consumer<Activity> step) {
        watch(game, true, step);
    }

    private static void watch(ExampleActivity game, boolean every, Consumer<Activity> step) {
        game.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                if (activity != game) {
                    if (!every) {
                        game.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                    game.getWindow().getDecorView().postDelayed(() -> step.accept(activity), 1000);
                }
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

    /** Taps the first shown view whose text is text, as a player would. */
    private static boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
