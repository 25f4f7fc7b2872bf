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
    }

    /** Signs in, opens the pay screen with the order, then taps the views in turn. */
    @SafeVarargs
    static void pay(ExampleActivity game, int functionCode, Predicate<View>... taps) {
        SignIn.signIn(game, () -> {
            Matrix2.invokeActivity(game, order(functionCode), game::answer);
            play(game, taps);
        });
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
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (next[0] >= taps.length || game.result != null) {
                    return;
                }
                try {
                    View view = SignIn.find(taps[next[0]]);
                    if (view != null) {
                        game.print("screen: " + screen());
                        game.print("tap: " + describe(view));
                        next[0]++;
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

    static Predicate<View> channel(String code) {
        return v -> v.getTag() instanceof PayChannel && code.equals(((PayChannel) v.getTag()).getCode());
    }

    private static String describe(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : view.getTag() instanceof PayChannel ? ((PayChannel) view.getTag()).getName() : view.toString();
    }

    /** The texts on the newest window. */
    static List<String> screen() throws Exception {
        List<View> roots = ExampleLauncher.windowViews();
        List<String> texts = new ArrayList<>();
        collect(roots.get(roots.size() - 1), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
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
