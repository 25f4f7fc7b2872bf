package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;

import com.qihoo.gamecenter.sdk.matrix.Matrix2;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.WalletService;

/**
 * The wallet's screens as a signed-in player uses them: charging 360 coins, the wallet and its
 * entries, coupons and their rules, the pay password and the account settings.
 */
final class WalletJobs {

    /** A text the game's own screen always shows. */
    private static final String GAME = "example.ExampleActivity";

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        // -Dcoupons=N issues N coupons (of 10, 20 ... yuan) to the player first, the last one past.
        jobs.put("wallet-coupons", game -> {
            int count = Integer.getInteger("coupons", 2);
            issueCoupons(game, count);
            SignIn.signIn(game, () -> {
            // The past coupon shows once the player asks for the coupons no longer usable.
            open(game, 1031, "1031").then("显示不可用代金券", v -> {
                game.print("usable coupons: " + Player.screen());
                v.performClick();
            }).orElse("暂无可用代金券", v -> game.answer("coupons: " + Player.screen())).then(count > 1 ? count * 10 + "元" : "显示可用代金券", v -> game.answer("coupons: " + Player.screen()))
                    .orElse("暂无可用代金券", v -> game.answer("coupons: " + Player.screen())).start();
            });
        });
        jobs.put("wallet-coupon-rules", game -> SignIn.signIn(game, () -> open(game, 1031, "1031")
                .then("使用规则", Player::click).then("代金券使用规则", v -> {
                    // The host's web engine loads the page the screen asked for.
                    WebView web = (WebView) Player.any(v.getRootView(), WebView.class);
                    String url = shadowOf(web).getLastLoadedUrl();
                    if (url == null) {
                        throw new Player.NotYet();
                    }
                    game.print("rules page " + url + ": " + fetch(url).replaceAll("<[^>]+>", " ").trim());
                    shadowOf(web).getWebViewClient().onPageFinished(web, url);
                }).then("代金券使用规则", v -> game.answer("rules: " + Player.screen())).start()));
        // The wallet: balances and coupons, then each entry opens its screen and the player
        // comes back.
        jobs.put("wallet-open", game -> {
            issueCoupons(game, Integer.getInteger("coupons", 1));
            SignIn.signIn(game, () -> wallet(game));
        });
        // The pay password, from the wallet's entry (1028 "paypwd"): the Q-coin part's screens bind
        // -Dphone by the SMS code the stand-in sent (-Dsmscode to type another), then -Dpaypwd and
        // its confirmation -Dpaypwd2 are typed. Then the player changes it: the present one
        // (-Doldpwd, default -Dpaypwd) on the secure keyboard, the new one -Dnewpwd twice; back in
        // the game the SDK keeps the switch.
        jobs.put("wallet-paypwd", game -> SignIn.signIn(game, () -> {
            Matrix2.invokeActivity(game, MatrixJobs.code(1028).putExtra("checked_menu", "paypwd"),
                    data -> game.print("1028 callback: " + data));
            String newPwd = System.getProperty("newpwd", "258036");
            newPassword(setPayPassword(game, new Player(game)).then("修改手机支付密码", v -> {
                game.print("password screen: " + LoginJobs.texts(v.getRootView()));
                Player.click(v);
            }).then("0", v -> {
                for (char digit : System.getProperty("oldpwd", System.getProperty("paypwd", "135790")).toCharArray()) {
                    Player.click(Player.in(v, String.valueOf(digit)));
                }
            }).then("请设置6位数字手机支付密码", v -> { }).orElse("手机支付密码错误", v -> game.answer("change refused: " + Player.screen())),
                    newPwd, newPwd).then("已设置手机支付密码", v -> {
                if (Player.find("请再次输入6位数字手机支付密码") != null) {
                    throw new Player.NotYet();
                }
                game.print("toast: " + ShadowToast.getTextOfLatestToast());
                Player.click(Player.in(v, "返回"));
            }).then(GAME, v -> {
                if (Player.find("已设置手机支付密码") != null) {
                    throw new Player.NotYet();
                }
                game.answer("pay password switch: " + PrefsUtils.getInt(game, "pay_pwd_switch"));
            }).start();
        }));
        // Charging 360 coins: -Damount coins (10, 50, 100 or another number typed in); a player
        // without a pay password sets one first (as in wallet-paypwd), then pays the way the pay centre
        // offers (支付宝); the game gets the callback and the job prints the orders the pay stand-in holds.
        jobs.put("wallet-charge", game -> SignIn.signIn(game, () -> {
            // (The launcher waits up to -Dbound seconds: this job takes the longest.)
            System.getProperties().putIfAbsent("example.bound", "90000");
            String amount = System.getProperty("amount", "50");
            Matrix2.invokeActivity(game, MatrixJobs.code(1029), data -> PayJobs.answer(game, data));
            setPayPassword(game, new Player(game).then("去充值", v -> {
                View preset = Player.in(v, amount + "个");
                if (preset != null) {
                    Player.click(preset);
                } else {
                    EditText input = (EditText) Player.any(v.getRootView(), EditText.class);
                    Player.click(input);
                    input.setText(amount);
                }
                game.print("charge screen: " + LoginJobs.texts(v.getRootView()));
                Player.click(v);
            }).then("设置手机支付密码", Player::click)).then("已设置手机支付密码", v -> Player.click(Player.in(v, "返回")))
                    .then("充值中心", v -> game.print("pay screen: " + LoginJobs.texts(v.getRootView())))
                    .then("去支付宝付款", Player::click).then("确定", Player::click).start();
        }));
        // Binding a phone from the account settings (1028 "phone"): -Dphone gets the SMS code the
        // stand-in sent (-Dsmscode to type another); the settings then show the bound phone.
        jobs.put("wallet-bindphone", game -> SignIn.signIn(game, () -> {
            String phone = System.getProperty("phone", "13800138000");
            Matrix2.invokeActivity(game, MatrixJobs.code(1028).putExtra("checked_menu", "phone"),
                    data -> game.print("1028 callback: " + data));
            bindPhone(game, new Player(game), phone).then("手机号绑定成功", v -> game.print("bind: " + LoginJobs.texts(v.getRootView())))
                    .then(GAME, v -> {
                        // The bind's end closes the settings; the player opens them again.
                        if (Player.find("管理绑定手机号") != null) {
                            throw new Player.NotYet();
                        }
                        game.print("toast: " + ShadowToast.getTextOfLatestToast());
                        Matrix2.invokeActivity(game, MatrixJobs.code(1028).putExtra("checked_menu", "phone"),
                                data -> game.print("1028 callback: " + data));
                    }).then(phone, v -> game.answer("phone settings: " + LoginJobs.texts(v.getRootView()))).start();
        }));
        // The account settings (1028) on each page the wallet opens: the account's name with its
        // pay records, bank cards and Alipay agreement as the stand-in keeps them.
        jobs.put("wallet-account", game -> SignIn.signIn(game, () -> {
            Player player = new Player(game);
            String[][] pages = {{"record", "充值记录"}, {"bank", "您还没有绑定银行卡"}, {"zfbdk", "暂无签约的支付宝账号"}};
            for (String[] page : pages) {
                player.then(GAME, v -> Matrix2.invokeActivity(game, MatrixJobs.code(1028).putExtra("checked_menu", page[0]),
                        data -> game.print("1028 callback: " + data))).then(page[1], v -> {
                            game.print(page[0] + ": " + LoginJobs.texts(v.getRootView()));
                            Player.activity(v).finish();
                        });
            }
            player.then(GAME, v -> game.answer("account settings shown: " + pages.length)).start();
        }));
    }

    /** The wallet (1030): its balances and coupons, then each entry opens its screen and the player comes back. */
    static void wallet(ExampleActivity game) {
        Player player = open(game, 1030, "1030").then("1张", v -> game.print("wallet: " + Player.screen()));
        String[][] entries = {{"360币", "去充值"}, {"代金券", "游戏代金券"}, {"代金券商城", null}, {"交易记录", null},
                {"管理绑定手机号", "获取验证码"}, {"手机支付密码管理", "未设置手机支付密码"}, {"管理绑定银行卡", null}};
        int[] windows = {0};
        for (String[] entry : entries) {
            player.then(entry[0], v -> {
                windows[0] = ExampleLauncher.windowViews().size();
                Player.click(v);
            }).then(entry[1], v -> {
                WebView web = (WebView) Player.any(v.getRootView(), WebView.class);
                game.print(entry[0] + " opens: " + Player.screen() + (web == null ? "" : " page " + shadowOf(web).getLastLoadedUrl()));
                // Back to the wallet: the screens the entry opened close.
                for (View window : ExampleLauncher.windowViews().subList(windows[0], ExampleLauncher.windowViews().size())) {
                    Player.activity(window).finish();
                }
            });
        }
        player.then("360钱包", v -> game.answer("wallet entries opened: " + entries.length)).start();
    }

    /** The Q-coin part's screens that set the pay password, from its manage screen on. */
    static Player setPayPassword(ExampleActivity game, Player player) {
        String phone = System.getProperty("phone", "13800138000");
        String pwd = System.getProperty("paypwd", "135790");
        bindPhone(game, player.then("未设置手机支付密码", v -> Player.click(Player.in(v, "设置手机支付密码"))), phone);
        return newPassword(player, pwd, System.getProperty("paypwd2", pwd));
    }

    /** Binds the phone by the SMS code the stand-in sent it (-Dsmscode types another). */
    static Player bindPhone(ExampleActivity game, Player player, String phone) {
        return player.then("请输入手机号", v -> {
                    ((TextView) v).setText(phone);
                    Player.click(Player.in(v, "获取验证码"));
                }).then("60s", v -> {
                    String code = System.getProperty("smscode") != null ? System.getProperty("smscode") : sms(phone);
                    ((TextView) Player.in(v, "请输入短信验证码")).setText(code);
                    game.print("SMS code " + code);
                    Player.click(Player.in(v, "确定"));
                });
    }

    /** The Q-coin part's two screens that take a new pay password and its confirmation. */
    static Player newPassword(Player player, String pwd, String again) {
        return player.then("请设置6位数字手机支付密码", v -> {
                    ((TextView) Player.any(v.getRootView(), EditText.class)).setText(pwd);
                    Player.click(Player.in(v, "下一步"));
                }).then("请再次输入6位数字手机支付密码", v -> {
                    ((TextView) Player.any(v.getRootView(), EditText.class)).setText(again);
                    Player.click(Player.in(v, "确定"));
                });
    }

    /** Opens the screen with the function code; its callback is printed. */
    static Player open(ExampleActivity game, int code, String what) {
        Matrix2.invokeActivity(game, MatrixJobs.code(code), data -> game.print(what + " callback: " + data));
        return new Player(game);
    }

    /** Issues coupons to the stand-in, as the game's operator would: the last one is past. */
    static void issueCoupons(ExampleActivity game, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            LocalDate end = LocalDate.now().plusDays(i == count && count > 1 ? -1 : 30);
            WalletService.issue(SdkConfig.getServerUrl(), "{\"amount\":\"" + i * 1000 + "\",\"limit\":\"" + i * 5000
                    + "\",\"begin_date\":\"" + end.minusDays(60) + "\",\"end_date\":\"" + end
                    + "\",\"source\":\"新手活动\",\"games\":[\"示例游戏\"]}");
        }
    }

    /** The SMS code the stand-in sent to the phone last. */
    static String sms(String phone) throws Exception {
        return new JSONObject(fetch(SdkConfig.getServerUrl() + "/misc/sms?to=" + phone)).getString("code");
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What a player does on a view. */
    interface Step {
        void accept(View view) throws Exception;
    }

    /** Plays screens as a player would: each step waits until its text shows, then acts on it. */
    static final class Player {
        private final ExampleActivity game;
        private final List<String> texts = new ArrayList<>();
        private final List<Step> actions = new ArrayList<>();
        private final Map<Integer, Object[]> others = new HashMap<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int next;
        private int seen;
        private long since;

        Player(ExampleActivity game) {
            this.game = game;
        }

        /** While waiting for the last step's text, a view showing text runs this action instead. */
        Player orElse(String text, Step action) {
            others.put(texts.size() - 1, new Object[] {text, action});
            return this;
        }

        /** Once a view showing text is on screen, the action runs on it. */
        Player then(String text, Step action) {
            texts.add(text);
            actions.add(action);
            return this;
        }

        void start() {
            since = System.currentTimeMillis();
            handler.postDelayed(this::step, 300);
        }

        private void step() {
            if (next >= texts.size() || game.result != null) {
                return;
            }
            try {
                List<View> windows = ExampleLauncher.windowViews();
                // A null text waits for the next screen.
                View view = texts.get(next) == null ? (windows.size() > seen ? windows.get(windows.size() - 1) : null)
                        : find(texts.get(next));
                Object[] other = others.get(next);
                View instead = view == null && other != null ? find((String) other[0]) : null;
                if (instead != null) {
                    game.print("screen: " + screen());
                    next = texts.size();
                    ((Step) other[1]).accept(instead);
                    return;
                }
                if (view != null) {
                    game.print("screen: " + LoginJobs.texts(view.getRootView()));
                    since = System.currentTimeMillis();
                    seen = windows.size();
                    actions.get(next++).accept(view);
                } else if (System.currentTimeMillis() - since > 12_000) {
                    game.print("screen: " + screen() + ", last toast: " + ShadowToast.getTextOfLatestToast());
                    game.answer("no '" + texts.get(next) + "' on screen");
                    return;
                }
            } catch (NotYet e) {
                next--;
            } catch (Exception e) {
                game.answer("step '" + texts.get(Math.max(next - 1, 0)) + "': " + e);
                return;
            }
            handler.postDelayed(this::step, 300);
        }

        static Activity activity(View view) {
            Context context = view.getRootView().findViewById(android.R.id.content).getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return (Activity) context;
        }

        /** The shown view with the text (or hint) on the window of view. */
        static View in(View view, String text) {
            return SignIn.find(view.getRootView(), v -> v instanceof TextView && (text.contentEquals(((TextView) v).getText())
                    || text.contentEquals(String.valueOf(((TextView) v).getHint()))));
        }

        /** Thrown by a step whose view is not ready yet: the step runs again. */
        static final class NotYet extends RuntimeException {
        }

        /** The first view of the type under view, shown or not. */
        static View any(View view, Class<?> type) {
            if (type.isInstance(view)) {
                return view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View found = any(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        /** Taps the view: a link in a text, an entry of a list, or the view itself. */
        static void click(View view) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            ClickableSpan[] links = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : null;
            if (links != null && links.length > 0) {
                links[0].onClick(view);
                return;
            }
            for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.hasOnClickListeners()) {
                    row.performClick();
                    return;
                }
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            view.performClick();
        }

        /** The shown view with the text (or, for an input, the hint; "" the first empty input). */
        static View find(String text) throws Exception {
            return SignIn.find(v -> v instanceof TextView && (text.contentEquals(((TextView) v).getText())
                    || v instanceof EditText && text.contentEquals(String.valueOf(((EditText) v).getHint()))
                    || v instanceof EditText && text.isEmpty() && ((EditText) v).length() == 0));
        }

        /** Types the text into the input that shows hint. */
        static void type(String hint, String text) throws Exception {
            ((EditText) find(hint)).setText(text);
        }

        /** The texts on the newest window. */
        static String screen() throws Exception {
            List<View> windows = ExampleLauncher.windowViews();
            return LoginJobs.texts(windows.get(windows.size() - 1));
        }
    }
}
