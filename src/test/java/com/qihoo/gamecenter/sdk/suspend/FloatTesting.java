package com.qihoo.gamecenter.sdk.suspend;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginScreens;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;

/** What the floating icon, personal centre and customer service tests share. */
public final class FloatTesting {

    /** Posts to the stand-in server as a publisher; its status. */
    public static int post(StartedSdk sdk, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(sdk.server.url() + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }

    /** The shown window whose root is of that class, or null. */
    @SuppressWarnings("unchecked")
    public static View window(String className) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View view : (List<View>) views.get(global.getMethod("getInstance").invoke(null))) {
            if (view.getClass().getSimpleName().equals(className) && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        return null;
    }

    public static void touch(View icon, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        icon.findViewById(ViewIds.ICON_FRAME).dispatchTouchEvent(event);
        event.recycle();
    }

    /** A quick touch on the icon. */
    public static void tap(View icon) {
        touch(icon, MotionEvent.ACTION_DOWN, 30, 300);
        touch(icon, MotionEvent.ACTION_UP, 30, 300);
    }

    /** The labels of the shown items of a floating menu. */
    public static String labels(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(labels(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Taps the shown item whose label is text; whether there was one. */
    public static boolean click(View view, String text) {
        if (view instanceof ViewGroup && view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The first shown view under view that the test accepts, or null. */
    public static View find(View view, Predicate<View> test) {
        return LoginScreens.find(view, test);
    }

    /** Signs player1 in through the login screens (257), as a player does. */
    public static void signIn(StartedSdk sdk) {
        String result = LoginScreens.signIn(sdk, "player1", "secret1");
        if (!LoginInfo.isLoggedIn()) {
            throw new AssertionError("not signed in: " + result);
        }
    }
}
