package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.LoginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialogButtonsView;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The login screens as a player uses them, for the login tests. */
public final class LoginScreens {

    private LoginScreens() {
    }

    /** Asks the sign-in stand-in as the SDK does; its answer. */
    public static String ask(String method, String... params) {
        Context app = RuntimeEnvironment.getApplication();
        return ServerAgent.fetchWithParam(app, ErrorMessages.apiUrl(app, method, params), null);
    }

    /** Opens the login screen (257 or 258), signs in as account and gives the game's answer. */
    public static String signIn(StartedSdk sdk, int code, String account, String password) {
        agree();
        List<String> answers = new ArrayList<>();
        Activity screen = sdk.open(code, answers::add);
        typeLogin(screen, account, password);
        if (!StartedSdk.loop(() -> !answers.isEmpty(), 10_000)) {
            throw new AssertionError("no login answer; on screen: " + texts(screen.getWindow().getDecorView()));
        }
        return answers.get(0);
    }

    /** The player accepted the user agreement before (the login screens then don't ask). */
    public static void agree() {
        LoginPrefs.setExperienceJoined(RuntimeEnvironment.getApplication(), true);
    }

    /** On the login screen (after 使用其他帐号 where it shows): account, password and 登录. */
    public static void typeLogin(Activity screen, String account, String password) {
        View field = await(screen, description("360login_accAndpwd_acc").or(text("使用其他帐号")));
        if (!"360login_accAndpwd_acc".equals(field.getContentDescription())) {
            field.performClick();
        }
        type(screen, description("360login_accAndpwd_acc"), account);
        type(screen, description("360login_accAndpwd_pwd"), password);
        await(screen, v -> v.getTag() == LoginInputDialogButtonsView.ButtonType.emLoginBtn).performClick();
    }

    public static void type(Activity screen, Predicate<View> field, String value) {
        ((TextView) await(screen, field)).setText(value);
    }

    /** The first shown view of the screen the test accepts, once it shows (10 s at most). */
    public static View await(Activity screen, Predicate<View> test) {
        View[] found = {null};
        await(() -> (found[0] = find(screen.getWindow().getDecorView(), test)) != null);
        return found[0];
    }

    public static void await(java.util.function.BooleanSupplier done) {
        if (!StartedSdk.loop(done, 10_000)) {
            throw new AssertionError("not done in 10 s");
        }
    }

    public static View find(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts shown under view. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof android.view.ViewGroup
                && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    public static Predicate<View> text(String text) {
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    public static Predicate<View> description(String description) {
        return v -> description.equals(v.getContentDescription());
    }

    public static Predicate<View> hint(String hint) {
        return v -> v instanceof TextView && hint.contentEquals(String.valueOf(((TextView) v).getHint()));
    }
}
