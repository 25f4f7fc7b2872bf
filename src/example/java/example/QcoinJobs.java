package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.PayAct;
import com.zentero.qcoinpay.main.WapAct;
import com.zentero.qcoinpay.utils.PPUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/**
 * The Q-coin pay screens (com.zentero.qcoinpay), opened through QcoinUtil as the SDK's callers
 * open them, after the player signed in: binding a phone by SMS code, the mobile pay password
 * (set, confirm, manage), paying a Q-coin order and the wap page. The player's input is -D
 * options: -Dmobile, -Dcode (default: the code the stand-in "sent"), -Dpwd and -Dpwd2, -Doldpwd
 * and -Dnewpwd, -Dproduct and -Dprice, -Durl. Where a screen refuses the input, the job stops
 * there and answers what that screen shows.
 */
final class QcoinJobs {

    static final String MOBILE = System.getProperty("mobile", "13800138000");

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("qcoin-bindphone", game -> SignIn.signIn(game, () -> {
            // As the SDK's web page handler binds a phone: the user's id, Q and T cookies.
            listen(game, "mg_is_caller");
            String[] cookies = SdkConfig.getAccountKeys();
            QcoinUtil.bindPhoneNunmber(game, LoginInfo.getUserId(), cookies[0].substring(2), cookies[1].substring(2),
                    "mg_is_caller", "绑定手机号可以找到更多好友，还能用于找回密码哦~", "绑定手机号需要短信确认，验证码已下发至", null);
            play(game, type("请输入手机号", MOBILE), click("获取验证码"), type("请输入短信验证码", null), click("确定"),
                    toast(), click("返回"));
        }));
        jobs.put("qcoin-pay", game -> SignIn.signIn(game, () -> {
            Activity[] pay = openPay(game);
            play(game, when("the order shown", () -> pay[0] != null && !texts(pay[0].getWindow().getDecorView())
                    .contains("正在获取订单信息"), () -> { }),
                    click("返回"), click("确定"), closed(game, pay));
        }));
        jobs.put("qcoin-setpwd", game -> SignIn.signIn(game, () -> {
            // The pay screen's own entry: QcoinUtil.setMobilePwd for the order's account.
            Activity[] pay = openPay(game);
            play(game, click("设置手机支付密码"), type("请输入手机号", MOBILE), click("获取验证码"),
                    type("请输入短信验证码", null), click("确定"), type("", PWD), click("下一步"), type("", PWD2), click("确定"),
                    type("请输入手机支付密码", ""), click("返回"), click("确定"), closed(game, pay));
        }));
        jobs.put("qcoin-managepwd", game -> SignIn.signIn(game, () -> {
            // As the wallet's pay password entry opens it: the account id and its Q and T cookies.
            listen(game, "mg_is_caller");
            String[] keys = SdkConfig.getAccountKeys();
            QcoinUtil.gotoMobilePwdManage(game, SdkConfig.getAccountId(), keys[0].substring(2), keys[1].substring(2),
                    false, "mg_is_caller");
            String old = System.getProperty("oldpwd", PWD2);
            String next = System.getProperty("newpwd", "258036");
            List<Step> steps = new ArrayList<>(Arrays.asList(click("设置手机支付密码"), type("请输入手机号", MOBILE),
                    click("获取验证码"), type("请输入短信验证码", null), click("确定"), type("", PWD), click("下一步"),
                    type("", PWD2), click("确定"), click("修改手机支付密码")));
            for (char digit : old.toCharArray()) {
                steps.add(click(String.valueOf(digit)));
            }
            steps.addAll(Arrays.asList(type("", next), click("下一步"), type("", next), click("确定"),
                    toast(), click("返回")));
            play(game, steps.toArray(new Step[0]));
        }));
        jobs.put("qcoin-wap", game -> SignIn.signIn(game, () -> {
            listen(game, "wap_is_caller");
            String url = System.getProperty("url", SdkConfig.getServerUrl() + "/news.html");
            Intent intent = new Intent(game, QcoinActivity.class).putExtra("pagetype", WapAct.class.getName())
                    .putExtra("set_mp_process_model", new SetMPProcessModel("N", "wap_is_caller", PPUtils.nextCounter(), "N"));
            game.startActivity(WapAct.getIntent(intent, "帮助", url, null, null));
            play(game, new Step("read the page", v -> v instanceof WebView, v -> game.print("page loaded: "
                    + shadowOf((WebView) v).getLastLoadedUrl())), click("返回"));
        }));
    }

    static final String PWD = System.getProperty("pwd", "147258");
    static final String PWD2 = System.getProperty("pwd2", PWD);

    /**
     * The game's server takes a Q-coin order for the signed-in player (-Dproduct, -Dprice) and
     * hands its token and key to the game, which opens the pay screen with them for a result.
     */
    static Activity[] openPay(ExampleActivity game) {
        String order = post("/qcoin/order/create", "account_id=" + LoginInfo.getQid() + "&product_name="
                + System.getProperty("product", "100钻石") + "&price=" + System.getProperty("price", "10"));
        game.print("order from the game's server: " + order);
        try {
            JSONObject keys = new JSONObject(order);
            game.startActivityForResult(new Intent(game, QcoinActivity.class).putExtra("pagetype", PayAct.class.getName())
                    .putExtra("token", keys.getString("token")).putExtra("seckey", keys.getString("seckey")), 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return screen(game);
    }

    /** Answers what the closed pay screen hands the game. */
    static Step closed(ExampleActivity game, Activity[] pay) {
        return when("pay screen closed", () -> pay[0].isFinishing(), () -> {
            Intent data = shadowOf(pay[0]).getResultIntent();
            game.answer("pay result " + shadowOf(pay[0]).getResultCode() + " pay_state="
                    + (data == null ? null : data.getIntExtra("pay_state", 0)));
        });
    }

    /** Prints the broadcasts the caller gets back (the package name + caller) and answers the first. */
    static void listen(ExampleActivity game, String caller) {
        game.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                List<String> got = new ArrayList<>();
                for (String key : extras.keySet()) {
                    got.add(key + "=" + extras.get(key));
                }
                game.answer(caller + " " + got);
            }
        }, new IntentFilter(game.getPackageName() + caller));
    }

    /** One step of the player: waits for a view on screen, then acts on it. */
    static final class Step {
        final String what;
        final Predicate<View> view;
        final Consumer<View> act;

        Step(String what, Predicate<View> view, Consumer<View> act) {
            this.what = what;
            this.view = view;
            this.act = act;
        }
    }

    static Step click(String text) {
        return new Step("tap " + text, v -> v instanceof TextView && !(v instanceof EditText)
                && text.contentEquals(((TextView) v).getText()) && v.isEnabled(), View::performClick);
    }

    /** Types into the input with the hint; null types the last code the stand-in sent to MOBILE. */
    static Step type(String hint, String text) {
        return new Step("type " + (hint.isEmpty() ? "password" : hint), v -> v instanceof EditText
                && hint.contentEquals(String.valueOf(((EditText) v).getHint())),
                v -> ((EditText) v).setText(text != null ? text : System.getProperty("code", sentCode(MOBILE))));
    }

    static Step when(String what, BooleanSupplier holds, Runnable act) {
        return new Step(what, v -> holds.getAsBoolean(), v -> act.run());
    }

    /** Waits for the next toast. */
    static Step toast() {
        return new Step("toast seen", v -> ShadowToast.shownToastCount() > toasts, v -> { });
    }

    /** The toasts shown before the last step acted. */
    private static int toasts;

    /** The screens the SDK opened, newest last; returns a holder of the next one. */
    static Activity[] screen(ExampleActivity game) {
        Activity[] next = {null};
        game.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                SCREENS.add(activity);
                if (next[0] == null) {
                    next[0] = activity;
                }
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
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
        return next;
    }

    private static final List<Activity> SCREENS = new ArrayList<>();

    /** The windows on screen, newest last, but those of closed screens. */
    static List<View> windows() throws Exception {
        List<View> open = new ArrayList<>();
        for (View root : ExampleLauncher.windowViews()) {
            boolean closed = false;
            for (Activity screen : SCREENS) {
                closed |= screen.isFinishing() && screen.getWindow().getDecorView() == root;
            }
            if (!closed) {
                open.add(root);
            }
        }
        return open;
    }

    /** Plays the steps in turn, printing each new screen and toast. */
    static void play(ExampleActivity game, Step... steps) {
        screen(game);
        List<Step> left = new ArrayList<>(Arrays.asList(steps));
        Handler handler = new Handler(Looper.getMainLooper());
        String[] seen = {"", ""};
        long[] since = {System.currentTimeMillis()};
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    List<View> roots = windows();
                    String screen = texts(roots.get(roots.size() - 1));
                    if (!left.isEmpty() && System.currentTimeMillis() - since[0] > 8000) {
                        // The screens refused the input: the player stops there.
                        game.answer("stopped before '" + left.get(0).what + "' on " + screen);
                        return;
                    }
                    // The SMS button's countdown is no new screen.
                    screen = screen.replaceAll("\\[\\d+s\\]", "[60s]");
                    if (!screen.equals(seen[0])) {
                        game.print("screen: " + screen);
                        seen[0] = screen;
                    }
                    String toast = ShadowToast.getTextOfLatestToast();
                    if (toast != null && !toast.equals(seen[1])) {
                        game.print("toast: " + toast);
                        seen[1] = toast;
                    }
                    for (int i = roots.size() - 1; i >= 0 && !left.isEmpty(); i--) {
                        View view = SignIn.find(roots.get(i), left.get(0).view);
                        if (view != null) {
                            Step step = left.remove(0);
                            game.print(step.what);
                            toasts = ShadowToast.shownToastCount();
                            step.act.accept(view);
                            since[0] = System.currentTimeMillis();
                            break;
                        }
                    }
                } catch (Exception e) {
                    game.print("step: " + e);
                }
                handler.postDelayed(this, 300);
            }
        }, 300);
    }

    /** The texts shown under view. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).length() > 0 && !(view instanceof EditText)) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Posts a form to the stand-in server; its answer. */
    static String post(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.getServerUrl() + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code the stand-in "sent" to a number or account (/misc/sms?to=). */
    static String sentCode(String to) {
        try (InputStream in = new URL(SdkConfig.getServerUrl() + "/misc/sms?to=" + to).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("code");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
