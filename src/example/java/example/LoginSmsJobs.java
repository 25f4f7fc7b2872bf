package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RandomAccountInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.qq.QQAuthHelper;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.robolectric.shadows.ShadowToast;

import stubs.server.LoginService;
import stubs.server.MatrixService;

/**
 * The login part's phone and other sign-ins, played on the screens as a player would: one-key
 * login with this phone's number, another phone's number, quick register, a random account,
 * offline login, the parental-guard link, QQ and Weibo authorisation, logout and the activation
 * code. SMS and picture codes are the ones the sign-in stand-in made (read back from it). The
 * phone's own number is -Dphone (13800138000), another phone's -Dother (13900139000).
 */
final class LoginSmsJobs {

    static final String PHONE = System.getProperty("phone", "13800138000");
    static final String OTHER = System.getProperty("other", "13900139000");

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("login-onekey", game -> {
            simCard(game, PHONE);
            login(game, tap("使用本机号码登录"), tap("同意"), tap("使用本机号码登录"));
        });
        // The SIM's number cannot be read: 一键登录 offers to register another phone's number.
        jobs.put("login-otherphone", game -> {
            simCard(game, "");
            login(game, smsLogin(tap("使用其他帐号"), tap("一键登录")));
        });
        jobs.put("login-quickreg", game -> {
            simCard(game, PHONE);
            login(game, smsLogin(tap("使用其他帐号"), tap("快速注册")));
        });
        // Without a SIM, 快速注册 makes a random account (快速登录) after the picture code.
        jobs.put("login-random", game -> {
            simCard(game, null);
            String code = System.getProperty("code");
            login(game, tap("快速注册"), screen("quick login screen", "快速登录"),
                    type("请输入验证码", () -> code != null ? code : LoginService.captchaCode(pictureCode())),
                    tap("进入游戏"), answerOn("random account refused", "验证码错误"));
        });
        // A game that supports offline mode, with the network gone: 257 signs in offline, 258 is
        // refused.
        jobs.put("login-offline", game -> MatrixJobs.start(game, () -> {
            ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);
            Matrix2.invokeActivity(game, MatrixJobs.code(258).putExtra("support_offline", true), data -> {
                game.print("258 offline: " + data);
                Matrix2.invokeActivity(game, MatrixJobs.code(257).putExtra("support_offline", true), game::answer);
            });
        }));
        // The publisher asks for a login before a guest pays: 1025 of a game that supports offline
        // mode opens the login first, then the pay screen.
        jobs.put("login-beforepay", game -> {
            simCard(game, PHONE);
            MatrixService.publishConfig(DisplayUtils.getAppKey(game), "{\"force_login\":true}");
            MatrixJobs.start(game, () -> {
                Matrix2.invokeActivity(game, MatrixJobs.code(1025).putExtra("support_offline", true)
                        .putExtra("amount", "100").putExtra("product_name", "金币"), data -> game.print("pay callback: " + data));
                play(game, tap("使用本机号码登录"), tap("同意"), tap("使用本机号码登录"),
                        answerOn("signed in, then the pay screen", "充值中心"));
            });
        });
        // The parental-guard link under the login screen opens its page over it.
        jobs.put("login-guardian", game -> login(game, tap("使用其他帐号"), tap("家长监护"), show("guardian page",
                v -> v instanceof WebView, v -> game.answer("page opened: " + shadowOf((WebView) v).getLastLoadedUrl()))));
        // The QQ and Weibo clients (played here) authorise the game; -Dclient=cancel cancels.
        jobs.put("login-qq", game -> authorize(game, 271, "正在打开QQ...", "openid",
                () -> "QQ openid kept: " + QQAuthHelper.getOpenId()));
        jobs.put("login-weibo", game -> authorize(game, 272, "正在打开微博...", "uid",
                () -> "Weibo uid kept: " + AccessTokenKeeper.readAccessToken(game).getUid()));
        jobs.put("login-logout", game -> SignIn.signIn(game, () -> Matrix2.executeCommand(game,
                MatrixJobs.code(265), data -> {
                    game.print("logout callback: " + data);
                    Matrix2.invokeActivity(game, MatrixJobs.code(257), game::answer);
                    // No auto login: the account screen waits for the player.
                    play(game, answerOn("257 after logout, no auto login", "帐号登录"));
                })));
        jobs.put("login-activation", game -> SignIn.signIn(game, () -> {
            String code = System.getProperty("code", LoginService.newActivationCode());
            game.print("activation code handed out: " + code);
            Matrix2.invokeActivity(game, MatrixJobs.code(270), game::answer);
            play(game, type(null, () -> code), tap("进入游戏"), answerOn("activation refused", "激活码无效"));
        }));
    }

    /**
     * The steps to the other phone's screen, then the other phone's number, the SMS code the
     * stand-in sent it (-Dcode gives another) and 提交.
     */
    static Step[] smsLogin(Step... toScreen) {
        String code = System.getProperty("code");
        Step[] steps = Arrays.copyOf(toScreen, toScreen.length + 6);
        steps[toScreen.length] = screen("other phone's screen", "请输入手机号");
        steps[toScreen.length + 1] = type("请输入手机号", () -> OTHER);
        steps[toScreen.length + 2] = tap("使用其他手机号");
        steps[toScreen.length + 3] = type("请输入短信验证码", () -> code != null ? code : LoginService.smsCode(OTHER));
        steps[toScreen.length + 4] = tap("提交");
        steps[toScreen.length + 5] = answerOn("sms login refused", "验证码错误", "验证码不能为空");
        return steps;
    }

    private static void authorize(ExampleActivity game, int code, String opening, String idKey, Supplier<String> kept) {
        MatrixJobs.start(game, () -> {
            Matrix2.invokeActivity(game, MatrixJobs.code(code), data -> {
                game.print(code + " callback: " + data);
                game.answer(kept.get());
            });
            play(game, show("the client app asked", text(opening), v -> {
                Activity screen = (Activity) v.getContext();
                Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
                game.print("client asked: " + asked.getAction() + " " + asked.getPackage());
                boolean cancel = "cancel".equals(System.getProperty("client"));
                String id = UUID.randomUUID().toString().replace("-", "");
                shadowOf(screen).receiveResult(asked, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        new Intent().putExtra(idKey, id).putExtra("access_token", UUID.randomUUID().toString()));
            }));
        });
    }

    /** The picture code's key on the quick login screen (the player reads its picture). */
    private static String pictureCode() {
        try {
            View dialog = SignIn.find(v -> v instanceof RandomAccountInputDialog);
            Field key = RandomAccountInputDialog.class.getDeclaredField("codeToken");
            key.setAccessible(true);
            return (String) key.get(dialog);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone's SIM: its number ("" a SIM whose number cannot be read), or none (null). */
    static void simCard(ExampleActivity game, String number) {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number(number);
        shadowOf(telephony).setSimState(number == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
    }

    /** setActivity, 257, then the steps on the login screens; the login result answers. */
    static void login(ExampleActivity game, Step... steps) {
        MatrixJobs.start(game, () -> {
            Matrix2.invokeActivity(game, MatrixJobs.code(257), game::answer);
            play(game, steps);
        });
    }

    /** What a player does on a screen: false while its view is not there yet. */
    interface Step {
        boolean run() throws Exception;
    }

    static Step tap(String text) {
        return show("tap " + text, text(text), v -> {
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            v.performClick();
        });
    }

    /** Types into the field with the hint (null: the first field). */
    static Step type(String hint, Supplier<String> value) {
        return show("type into " + (hint == null ? "the field" : hint), v -> v instanceof EditText
                && (hint == null || hint.contentEquals(String.valueOf(((EditText) v).getHint()))),
                v -> {
                    String text = value.get();
                    ((EditText) v).setText(text);
                    System.out.println("[LoginSmsJobs]   typed: " + text);
                });
    }

    /** The job answers what stopped it once one of the texts shows, on screen or as a toast. */
    static Step answerOn(String what, String... texts) {
        return () -> {
            for (String text : texts) {
                if (text.equals(ShadowToast.getTextOfLatestToast()) || SignIn.find(text(text)) != null) {
                    playing.answer(what + ": " + text);
                    return true;
                }
            }
            return false;
        };
    }

    /** Prints the texts of the screen once the view with the text or hint shows. */
    static Step screen(String name, String text) {
        return show(name, v -> v instanceof TextView && (text.contentEquals(((TextView) v).getText())
                || text.contentEquals(String.valueOf(((TextView) v).getHint()))), v -> {
                    List<String> texts = new ArrayList<>();
                    PayJobs.collect(v.getRootView(), texts);
                    System.out.println("[LoginSmsJobs] on screen: " + texts);
                });
    }

    static Step show(String name, Predicate<View> test) {
        return show(name, test, v -> { });
    }

    private static Step show(String name, Predicate<View> test, Consumer<View> act) {
        return () -> {
            View view = SignIn.find(test);
            if (view == null) {
                return false;
            }
            System.out.println("[LoginSmsJobs] " + name);
            act.accept(view);
            return true;
        };
    }

    static Predicate<View> text(String text) {
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    private static ExampleActivity playing;

    /** Plays the steps in turn on the main looper, each once its view shows, until the job answers. */
    static void play(ExampleActivity game, Step... steps) {
        playing = game;
        Handler handler = new Handler(Looper.getMainLooper());
        int[] next = {0};
        String[] toast = {null};
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (game.result != null) {
                    return;
                }
                String shown = ShadowToast.getTextOfLatestToast();
                if (shown != null && !shown.equals(toast[0])) {
                    game.print("toast: " + (toast[0] = shown));
                }
                try {
                    if (next[0] < steps.length && steps[next[0]].run()) {
                        next[0]++;
                    }
                } catch (Exception e) {
                    game.print("step: " + e);
                }
                handler.postDelayed(this, 300);
            }
        }, 300);
    }
}
