package example;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialogButtonsView;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;

import java.util.function.Predicate;

/**
 * The example's one sign-in step, for every job that needs a signed-in player: setActivity, then
 * 257 and the login screens as a player uses them (使用其他帐号, account and password, 登录, and
 * 同意 where the user agreement is asked). The account is -Daccount / -Dpassword (player1 /
 * secret1); the player registered it before, at the sign-in stand-in.
 */
final class SignIn {

    static final String ACCOUNT = System.getProperty("account", "player1");
    static final String PASSWORD = System.getProperty("password", "secret1");

    /** The login result the game got last (with the token and qid). */
    static volatile String result;

    /** Signs in, prints the login result the game got, then runs next. */
    static void signIn(ExampleActivity game, Runnable next) {
        MatrixJobs.start(game, () -> new Thread(() -> {
            ServerAgent.fetchWithParam(game, ErrorMessages.apiUrl(game, "CommonAccount.register",
                    "account", ACCOUNT, "password", PASSWORD), null);
            game.runOnUiThread(() -> {
                boolean[] done = {false};
                com.qihoo.gamecenter.sdk.matrix.Matrix2.invokeActivity(game, MatrixJobs.code(257), data -> {
                    game.print("login callback: " + data);
                    result = data;
                    if (!done[0]) {
                        done[0] = true;
                        next.run();
                    }
                });
                typeIn(game, done);
            });
        }).start());
    }

    /** Plays the login screens until the login answered. */
    private static void typeIn(ExampleActivity game, boolean[] done) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (done[0]) {
                    return;
                }
                try {
                    step();
                } catch (Exception e) {
                    game.print("sign-in: " + e);
                }
                handler.postDelayed(this, 200);
            }
        }, 200);
    }

    /** Whether 登录 is to be pressed again (after the agreement was accepted). */
    private static boolean again;

    private static void step() throws Exception {
        View agree = find(text("同意"));
        if (agree != null) {
            agree.performClick();
            again = true;
            return;
        }
        View account = find(v -> "360login_accAndpwd_acc".equals(v.getContentDescription()));
        if (account == null) {
            View other = find(text("使用其他帐号"));
            if (other != null) {
                other.performClick();
            }
            return;
        }
        if (!ACCOUNT.contentEquals(((TextView) account).getText())) {
            ((TextView) account).setText(ACCOUNT);
            ((TextView) find(v -> "360login_accAndpwd_pwd".equals(v.getContentDescription()))).setText(PASSWORD);
        } else if (!again) {
            return;
        }
        again = false;
        find(v -> v.getTag() == LoginInputDialogButtonsView.ButtonType.emLoginBtn).performClick();
    }

    static Predicate<View> text(String text) {
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    /** The first shown view on any window that the test accepts, newest window first. */
    static View find(Predicate<View> test) throws Exception {
        java.util.List<View> roots = ExampleLauncher.windowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
