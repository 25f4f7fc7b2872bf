package example;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;

import com.qihoo.gamecenter.sdk.matrix.Matrix2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The wallet's screens as a signed-in player uses them: charging 360 coins, the wallet and its
 * entries, coupons and their rules, the pay password and the account settings.
 */
final class WalletJobs {

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("wallet-probe", game -> SignIn.signIn(game, () -> {
            int code = Integer.getInteger("code", 1029);
            Matrix2.invokeActivity(game, MatrixJobs.code(code).putExtra("checked_menu", System.getProperty("menu")),
                    data -> game.print(code + " callback: " + data));
            Player player = new Player(game);
            for (String step : System.getProperty("steps", "").split(",")) {
                if (step.contains("=")) {
                    String[] kv = step.split("=");
                    player.then(kv[0], v -> Player.type(kv[0], kv[1].equals("SMS") ? sms(System.getProperty("phone")) : kv[1]));
                } else if (!step.isEmpty()) {
                    player.then(step, Player::click);
                }
            }
            player.then("@@", v -> { }).start();
        }));
    }

    /** The SMS code the stand-in sent to the phone last. */
    static String sms(String phone) {
        try (java.io.InputStream in = new java.net.URL(SdkConfig.getServerUrl() + "/misc/sms?to=" + phone).openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("code");
        } catch (Exception e) {
            throw new IllegalStateException(e);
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
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int next;
        private long since;

        Player(ExampleActivity game) {
            this.game = game;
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
                View view = find(texts.get(next));
                if (view != null) {
                    game.print("screen: " + screen());
                    since = System.currentTimeMillis();
                    actions.get(next++).accept(view);
                } else if (System.currentTimeMillis() - since > 12_000) {
                    game.print("screen: " + screen());
                    game.answer("no '" + texts.get(next) + "' on screen");
                    return;
                }
            } catch (Exception e) {
                game.answer("step '" + texts.get(next - 1) + "': " + e);
                return;
            }
            handler.postDelayed(this::step, 300);
        }

        static void click(View view) {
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
            return texts(windows.get(windows.size() - 1));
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
}
