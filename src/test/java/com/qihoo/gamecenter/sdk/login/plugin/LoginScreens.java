package com.qihoo.gamecenter.sdk.login.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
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

/** The login screens as a player uses them, for the login tests; signIn for tests needing a player. */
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

    /** Registers the account at the stand-in, then signs in through 257 (already set up); the login result. */
    public static String signIn(StartedSdk sdk, String account, String password) {
        ask("CommonAccount.register", "account", account, "password", password);
        return signIn(sdk, 257, account, password);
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

    /** The phone's SIM: its number ("" unreadable), or none (null). */
    public static void simCard(String number) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number(number);
        shadowOf(telephony).setSimState(number == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
    }

    /** Waits for the text on the screen and clicks it (or the clickable view holding it). */
    public static void tap(Activity screen, String text) {
        if (!StartedSdk.loop(() -> find(screen, text(text)) != null, 5_000)) {
            throw new AssertionError("not on screen: " + text);
        }
        View view = find(screen, text(text));
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        StartedSdk.loop(() -> false, 50);
    }

    /** Waits for the field with the hint and types the value. */
    public static void type(Activity screen, String hint, String value) {
        type(screen, v -> v instanceof EditText && hint.contentEquals(String.valueOf(((EditText) v).getHint())), value);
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

    public static View find(Activity screen, Predicate<View> test) {
        return find(screen.getWindow().getDecorView(), test);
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
