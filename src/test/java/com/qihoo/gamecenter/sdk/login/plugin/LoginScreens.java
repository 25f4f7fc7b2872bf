package com.qihoo.gamecenter.sdk.login.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.LoginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialogButtonsView;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

/** The login screens as a player uses them, for the login tests; signIn for tests needing a player. */
public final class LoginScreens {

    private LoginScreens() {
    }

    /** Registers the account at the stand-in, then signs in through 257 (already set up); the login result. */
    public static String signIn(StartedSdk sdk, String account, String password) {
        ServerAgent.fetchWithParam(RuntimeEnvironment.getApplication(), ErrorMessages.apiUrl(
                RuntimeEnvironment.getApplication(), "CommonAccount.register", "account", account,
                "password", password), null);
        agreed();
        String[] result = {null};
        Activity screen = sdk.open(257, data -> result[0] = data);
        StartedSdk.loop(() -> find(screen, text("使用其他帐号")) != null, 5_000);
        tap(screen, "使用其他帐号");
        ((TextView) find(screen, v -> "360login_accAndpwd_acc".equals(v.getContentDescription()))).setText(account);
        ((TextView) find(screen, v -> "360login_accAndpwd_pwd".equals(v.getContentDescription()))).setText(password);
        find(screen, v -> v.getTag() == LoginInputDialogButtonsView.ButtonType.emLoginBtn).performClick();
        StartedSdk.loop(() -> result[0] != null, 10_000);
        return result[0];
    }

    /** The player agreed to the user agreement before. */
    public static void agreed() {
        LoginPrefs.setExperienceJoined(RuntimeEnvironment.getApplication(), true);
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
        Predicate<View> field = v -> v instanceof EditText && hint.contentEquals(String.valueOf(((EditText) v).getHint()));
        if (!StartedSdk.loop(() -> find(screen, field) != null, 5_000)) {
            throw new AssertionError("no field: " + hint);
        }
        ((EditText) find(screen, field)).setText(value);
    }

    public static Predicate<View> text(String text) {
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    public static View find(Activity screen, Predicate<View> test) {
        return find(screen.getWindow().getDecorView(), test);
    }

    private static View find(View view, Predicate<View> test) {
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
