package example;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogViewId;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialogButtonsView;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import stubs.server.LoginService;
import stubs.server.MatrixService;

/**
 * The login part's screens as a player uses them, after the example's sign-in step (SignIn):
 * the auto login of the next start, switching and removing saved accounts, registering, the
 * real-name screen, finding a password, and the anti-addiction query of the signed-in player.
 */
final class LoginJobs {

    /** The other account of the switch jobs: -Daccount2 / -Dpassword2 (player2 / secret2). */
    static final String ACCOUNT2 = System.getProperty("account2", "player2");
    static final String PASSWORD2 = System.getProperty("password2", "secret2");
    /** The phone of the reset job's account and the password it sets: -Dphone, -Dnewpassword. */
    static final String PHONE = System.getProperty("phone", "13800138000");
    static final String NEW_PASSWORD = System.getProperty("newpassword", "secret9");

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("login-auto", game -> SignIn.signIn(game, () -> {
            game.print("the game starts again: 257");
            Matrix2.invokeActivity(game, MatrixJobs.code(257), data -> game.answer("auto login: " + data));
        }));
        jobs.put("login-switch", game -> SignIn.signIn(game, () -> new Thread(() -> {
            ServerAgent.fetchWithParam(game, ErrorMessages.apiUrl(game, "CommonAccount.register",
                    "account", ACCOUNT2, "password", PASSWORD2), null);
            game.runOnUiThread(() -> {
                game.print("the game switches the account: 258");
                Matrix2.invokeActivity(game, MatrixJobs.code(258), data -> {
                    game.print("switch callback: " + data);
                    switchBack(game);
                });
                play(game, tapIf("使用其他帐号"), type("360login_accAndpwd_acc", ACCOUNT2),
                        type("360login_accAndpwd_pwd", PASSWORD2), login());
            });
        }).start()));
        jobs.put("login-register", game -> register(game, System.getProperty("newaccount", "newplayer1"),
                System.getProperty("newpassword", "secret9")));
        jobs.put("login-realname", game -> SignIn.signIn(game, () -> {
            Matrix2.invokeActivity(game, MatrixJobs.code(260), data -> game.answer("real-name: " + data
                    + ", toast: " + ShadowToast.getTextOfLatestToast()));
            play(game, type(hint("请输入真实姓名"), System.getProperty("name", "张三")),
                    type(hint("请输入身份证号"), System.getProperty("id", "11010519491231002X")), tap("提交"));
        }));
        jobs.put("login-reset", game -> new Thread(() -> {
            // The player's account, with the phone bound to it (through the stand-in's own requests).
            ServerAgent.fetchWithParam(game, ErrorMessages.apiUrl(game, "CommonAccount.register",
                    "account", SignIn.ACCOUNT, "password", SignIn.PASSWORD), null);
            try {
                JSONObject user = new JSONObject(ServerAgent.fetchWithParam(game, ErrorMessages.apiUrl(game,
                        "CommonAccount.login", "account", SignIn.ACCOUNT, "password", Md5Util.md5(SignIn.PASSWORD)), null))
                        .getJSONObject("data");
                ServerAgent.fetchWithParam(game, ErrorMessages.apiUrl(game, "CommonAccount.bindMobile",
                        "token", user.getString("access_token"), "qid", user.getString("qid"), "mobile", PHONE), null);
            } catch (Exception e) {
                game.print("binding the phone: " + e);
            }
            game.runOnUiThread(() -> MatrixJobs.start(game, () -> {
                Matrix2.invokeActivity(game, MatrixJobs.code(257), data -> game.answer("signed in with the new password: " + data));
                play(game, tapIf("使用其他帐号"), tap("忘记密码"), type(hint("请输入帐号或手机号"), SignIn.ACCOUNT), tap("下一步"),
                        type(hint("请输入短信验证码"), () -> LoginService.smsCode(PHONE)),
                        type(hint("请输入新密码"), NEW_PASSWORD), tap("确定"));
            }));
        }).start());
        jobs.put("login-antiaddiction", game -> MatrixJobs.start(game, () -> {
            Matrix2.executeCommand(game, MatrixJobs.code(2052), before -> {
                game.print("2052 before sign-in: " + before);
                SignIn.signIn(game, () -> {
                    try {
                        JSONObject user = new JSONObject(SignIn.result).getJSONObject("data");
                        // The stand-in's anti-addiction status of this user: -Dstatus (1 minor, 2 adult).
                        MatrixService.setStatus(user.getString("qid"), Integer.getInteger("status", 1));
                        Matrix2.executeCommand(game, MatrixJobs.code(2052).putExtra("access_token", user.getString("access_token"))
                                .putExtra("qihoo_user_id", user.getString("qid")), game::answer);
                    } catch (Exception e) {
                        game.answer("2052: " + e);
                    }
                });
            });
        }));
    }

    /**
     * Registers on the register screen the login screen opens (帐号注册): account, password and the
     * user agreement tick; the login screen then signs the new account in.
     */
    private static void register(ExampleActivity game, String account, String password) {
        MatrixJobs.start(game, () -> {
            Matrix2.invokeActivity(game, MatrixJobs.code(257), data -> game.answer("registered and signed in: " + data));
            play(game, tapIf("使用其他帐号"), tap("帐号注册"), type(hint("请输入用户名"), account),
                    type(hint("请输入6-20位密码"), password),
                    tap(v -> v instanceof ImageCheckBox && texts((View) v.getParent()).contains("用户协议"), "the user agreement tick"),
                    tap(v -> "360reg_accAndpwd_regist".equals(v.getContentDescription()), "注册"));
        });
    }

    /** 258 again: the drop-down lists both saved accounts; the first is removed, the other signs in. */
    private static void switchBack(ExampleActivity game) {
        Matrix2.invokeActivity(game, MatrixJobs.code(258), data -> game.answer("signed in from the saved accounts: " + data));
        play(game, tapIf("使用其他帐号"), tap(v -> v.getId() == DialogViewId.DROP_DOWN_VIEW_ID.ordinal(), "the drop-down arrow"),
                tap(v -> v.getId() == DialogViewId.DEL_VIEW_ID.ordinal()
                        && texts((View) v.getParent()).equals("[" + SignIn.ACCOUNT + "]"), "remove " + SignIn.ACCOUNT),
                tap("删除"), tap(v -> v.getId() == DialogViewId.DROP_DOWN_VIEW_ID.ordinal(), "the drop-down arrow"),
                () -> {
                    ListView list = (ListView) SignIn.find(v -> v instanceof ListView);
                    game.print("saved accounts: " + texts(list));
                    list.performItemClick(list.getChildAt(0), 0, 0);
                    return true;
                }, login());
    }

    /** One step of the player: true once its view was there and it acted. */
    interface Step {
        boolean run() throws Exception;
    }

    /** Plays the steps in turn; each is tried every 200 ms until it acts. */
    static void play(ExampleActivity game, Step... steps) {
        Handler handler = new Handler(Looper.getMainLooper());
        int[] next = {0};
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (steps[next[0]].run()) {
                        next[0]++;
                    }
                } catch (Exception e) {
                    game.print("step " + next[0] + ": " + e);
                }
                if (next[0] < steps.length && game.result == null) {
                    handler.postDelayed(this, 200);
                }
            }
        }, 200);
    }

    static Step tap(String text) {
        return tap(SignIn.text(text), text);
    }

    static Step tap(Predicate<View> which, String name) {
        return () -> {
            View view = SignIn.find(which);
            if (view == null) {
                return false;
            }
            System.out.println("[ExampleActivity] tap " + name + " on: " + texts(top()));
            view.performClick();
            return true;
        };
    }

    /** Taps the text if it is on screen, and goes on anyway. */
    static Step tapIf(String text) {
        return () -> {
            tap(text).run();
            return true;
        };
    }

    /** Types the value into the field of that content description. */
    static Step type(String description, String value) {
        return type(v -> description.equals(v.getContentDescription()), value);
    }

    static Predicate<View> hint(String hint) {
        return v -> v instanceof TextView && hint.contentEquals(String.valueOf(((TextView) v).getHint()));
    }

    static Step type(Predicate<View> field, String value) {
        return type(field, () -> value);
    }

    /** Types the value (as it is when the field shows) into the field. */
    static Step type(Predicate<View> field, Supplier<String> value) {
        return () -> {
            View view = SignIn.find(field);
            if (view != null) {
                ((TextView) view).setText(value.get());
            }
            return view != null;
        };
    }

    /** 登录, and 同意 where the user agreement is asked first (then 登录 again). */
    static Step login() {
        Step press = tap(v -> v.getTag() == LoginInputDialogButtonsView.ButtonType.emLoginBtn, "登录");
        boolean[] pressed = {false};
        return () -> {
            if (SignIn.find(SignIn.text("同意")) != null) {
                tap("同意").run();
                pressed[0] = false;
                return false;
            }
            if (!pressed[0]) {
                pressed[0] = press.run();
            }
            return false;
        };
    }

    /** The newest window. */
    static View top() throws Exception {
        java.util.List<View> roots = ExampleLauncher.windowViews();
        return roots.get(roots.size() - 1);
    }

    /** The texts shown under view. */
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
