package com.qihoo.gamecenter.sdk.pay;

import android.view.View;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.login.plugin.LoginScreens;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import java.util.function.Predicate;

/** Signs a registered player in through 257 and the login screens, for the pay tests. */
public final class SignedIn {

    public static void signIn(StartedSdk sdk) {
        sdk.start();
        String result = LoginScreens.signIn(sdk, "payer", "secret1");
        if (!result.contains("access_token")) {
            throw new AssertionError("not signed in: " + result);
        }
    }

    /**
     * The sign-in stand-in keeps its accounts for the whole run: the player's phone is unbound,
     * so that no later test finds the number taken.
     */
    public static void unbindPhone(StartedSdk sdk) {
        ServerAgent.fetchWithParam(sdk.game, ErrorMessages.apiUrl(sdk.game, "CommonAccount.unbindMobile",
                "token", LoginInfo.getToken(), "qid", SdkConfig.getQid()), null);
    }

    /** The first shown view the test accepts on any window, newest window first. */
    @SuppressWarnings("unchecked")
    public static View find(Predicate<View> test) {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            java.util.List<View> roots = (java.util.List<View>) views.get(global.getMethod("getInstance").invoke(null));
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), test);
                if (found != null) {
                    return found;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void tap(Predicate<View> test) {
        View view = find(test);
        // a label taps the row it stands in
        while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view != null) {
            view.performClick();
        }
    }

    public static View find(View view, Predicate<View> test) {
        return LoginScreens.find(view, test);
    }
}
