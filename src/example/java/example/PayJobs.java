package example;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Paying an order: the player signs in first, then the game opens the pay centre on an order
 * given with -Damount (in fen), -Dproduct and -Dorder, and the job plays the pay screens as a
 * player would. The pay stand-ins never take a payment: each way ends unpaid or cancelled.
 */
final class PayJobs {

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("pay-alipay", game -> pay(game, 1025, channel("zfb"), text("去支付宝付款"), text("确定")));
        jobs.put("pay-wechat", game -> pay(game, 1025, channel("MOBILE_WEIXIN"), text("去微信付款"), text("确定")));
        jobs.put("pay-qr", game -> {
            // A cloud phone: the code pays by QR code there.
            org.robolectric.shadows.ShadowBuild.setModel("haima_veltefen_example");
            pay(game, 1025, text(System.getProperty("way", "微信支付")), after(5000), closeButton(), text("结束支付"));
        });
        jobs.put("pay-card", game -> pay(game, 1025, channel("BANK_QUICKPAY"),
                type(System.getProperty("card", "6222021234567890128")), text("下一步"),
                type("张三"), type("110101199003074514"), type("13800138000"), text("下一步"),
                smsCode(System.getProperty("sms")), text("立即支付"), text("确定")));
        // The coupon chooser (1032) on the way: the stand-in has none for the player.
        jobs.put("pay-coupon", game -> pay(game, 1025, text("选择代金券"), after(3000), back(),
                channel("zfb"), text("去支付宝付款"), text("确定")));
        // 360 coins: the stand-in's balance is 0, too little, so the pay centre offers none; the
        // player leaves (确认退出).
        jobs.put("pay-coins", game -> pay(game, 1025, after(3000), back(), text("确认退出")));
        // Alipay only and WeChat only pay at once, the pay centre hidden behind.
        jobs.put("pay-alipay-only", game -> pay(game, 1035, text("确定")));
        jobs.put("pay-wechat-only", game -> pay(game, 1036, text("确定")));
        // StartPayLayer opens the pay centre, which pays at once on no channel.
        jobs.put("pay-start", game -> pay(game, 1037, text("确定")));
    }

    /** Signs in, opens the pay screen with the order, then taps the views in turn. */
    @SafeVarargs
    static void pay(ExampleActivity game, int functionCode, Predicate<View>... taps) {
        SignIn.signIn(game, () -> {
            Matrix2.invokeActivity(game, order(functionCode), data -> answer(game, data));
            play(game, taps);
        });
    }

    /** Prints what the pay stand-in holds of the player's orders, then answers the callback. */
    static void answer(ExampleActivity game, String data) {
        game.print("pay callback: " + data);
        new Thread(() -> {
            try {
                JSONObject records = PayHttpTask.post("/pay/records", new JSONObject().put("qid", SdkConfig.getQid()));
                game.print("orders at the pay server: " + records.getJSONObject("data").get("records"));
            } catch (Exception e) {
                game.print("orders at the pay server: " + e);
            }
            game.runOnUiThread(() -> game.answer(data));
        }).start();
    }

    /** The game's order, as a game hands it to the SDK. */
    static Intent order(int functionCode) {
        return MatrixJobs.code(functionCode)
                .putExtra("amount", System.getProperty("amount", "600"))
                .putExtra("product_name", System.getProperty("product", "金币礼包"))
                .putExtra("product_id", "p1")
                .putExtra("app_order_id", System.getProperty("order", "game-order-1"))
                .putExtra("qihoo_user_id", SdkConfig.getQid())
                .putExtra("app_name", "Example Game").putExtra("app_user_name", SignIn.ACCOUNT)
                .putExtra("app_user_id", "u1").putExtra("notify_uri", SdkConfig.getServerUrl() + "/notify");
    }

    /** Taps each view once it shows, printing the screen before each tap. */
    @SafeVarargs
    static void play(ExampleActivity game, Predicate<View>... taps) {
        Handler handler = new Handler(Looper.getMainLooper());
        int[] next = {0};
        String[] toast = {null};
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String shown = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
                if (shown != null && !shown.equals(toast[0])) {
                    game.print("toast: " + (toast[0] = shown));
                }
                if (next[0] >= taps.length || game.result != null) {
                    return;
                }
                try {
                    View view = SignIn.find(taps[next[0]]);
                    if (view != null) {
                        game.print("screen: " + screen());
                        game.print("tap: " + describe(view));
                        next[0]++;
                        // a label taps the row it stands in
                        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                            view = (View) view.getParent();
                        }
                        view.performClick();
                    }
                } catch (Exception e) {
                    game.print("pay: " + e);
                }
                handler.postDelayed(this, 300);
            }
        }, 500);
    }

    static Predicate<View> text(String text) {
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isEnabled();
    }

    /** Waits: true once the time has passed since the step was first tried. */
    static Predicate<View> after(long millis) {
        long[] start = {0};
        return v -> {
            if (start[0] == 0) {
                start[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - start[0] > millis;
        };
    }

    /** The player types into the first empty field shown. */
    static Predicate<View> type(String value) {
        return v -> {
            if (v instanceof android.widget.EditText && ((TextView) v).getText().length() == 0) {
                ((TextView) v).append(value);
                return true;
            }
            return false;
        };
    }

    /** Types the SMS code the card's phone got (or -Dsms, a wrong one) into the verify box. */
    static Predicate<View> smsCode(String typed) {
        return v -> {
            if (v instanceof com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox) {
                ((com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox) v).setVerify(
                        typed != null ? typed : stubs.server.PayService.smsCode("13800138000"));
                return true;
            }
            return false;
        };
    }

    /** The player presses back on the newest screen. */
    static Predicate<View> back() {
        return v -> {
            android.content.Context context = v.getRootView().findViewById(android.R.id.content).getContext();
            if (context instanceof android.app.Activity) {
                ((android.app.Activity) context).onBackPressed();
            }
            return true;
        };
    }

    /** The QR pay screen's close button, an image with no text. */
    static Predicate<View> closeButton() {
        return v -> {
            try {
                if (v instanceof com.qihoo.gamecenter.sdk.qrpay.QRPayView) {
                    java.lang.reflect.Field close = v.getClass().getDeclaredField("closeButton");
                    close.setAccessible(true);
                    return ((View) close.get(v)).performClick() || true;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return false;
        };
    }

    static Predicate<View> channel(String code) {
        return v -> v.getTag() instanceof PayChannel && code.equals(((PayChannel) v.getTag()).getCode());
    }

    private static String describe(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : view.getTag() instanceof PayChannel ? ((PayChannel) view.getTag()).getName()
                : view.getClass().getSimpleName();
    }

    /** The texts on the newest window. */
    static List<String> screen() throws Exception {
        List<View> roots = ExampleLauncher.windowViews();
        List<String> texts = new ArrayList<>();
        collect(roots.get(roots.size() - 1), texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
