package com.zentero.qcoinpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubs.server.StubServer;

/**
 * The Q-coin pay screens as a game opens them: the stand-in server, the game's Activity, the
 * screens started from it (and from each other) created as Android would, and the broadcasts
 * the callers get.
 */
public final class QcoinScreens extends ExternalResource {

    public StubServer server;
    public Activity game;
    public final List<Intent> broadcasts = new ArrayList<>();
    private final List<Activity> screens = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        server = StubServer.start();
        SdkConfig.setServerUrl(server.url());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Override
    protected void after() {
        QcoinActivity.exitAll();
        SdkConfig.setServerUrl(null);
        server.stop();
    }

    /** Keeps what is broadcast to the caller (the package name + caller). */
    public void listen(String caller) {
        game.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(game.getPackageName() + caller));
    }

    /** Runs until a view with the text shows on an open screen. */
    public View await(String text) {
        return await(text, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Runs until a view the test accepts shows on an open screen. */
    public View await(String what, Predicate<View> test) {
        View[] found = {null};
        if (!StartedSdk.loop(() -> (found[0] = find(test)) != null, 15_000)) {
            throw new AssertionError("never shown: " + what);
        }
        return found[0];
    }

    public void tap(String text) {
        await(text).performClick();
    }

    public void type(String hint, String text) {
        input(hint).setText(text);
    }

    /** Runs until an input with the hint shows on an open screen. */
    public EditText input(String hint) {
        return (EditText) await(hint, v -> v instanceof EditText && hint.contentEquals(String.valueOf(((EditText) v).getHint())));
    }

    /** The top open screen. */
    public Activity top() {
        start();
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                return screens.get(i);
            }
        }
        return game;
    }

    /** The texts of the top open screen. */
    public String texts() {
        return texts(top().getWindow().getDecorView());
    }

    private View find(Predicate<View> text) {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View view = find(dialog.getWindow().getDecorView(), text);
            if (view != null) {
                return view;
            }
        }
        List<Activity> open = new ArrayList<>(screens);
        open.add(0, game);
        for (int i = open.size() - 1; i >= 0; i--) {
            if (!open.get(i).isFinishing()) {
                View view = find(open.get(i).getWindow().getDecorView(), text);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Creates the screens started since. */
    private void start() {
        List<Activity> from = new ArrayList<>(screens);
        from.add(game);
        for (Activity activity : from) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                screens.add(Robolectric.buildActivity(QcoinActivity.class, next).setup().get());
            }
        }
    }

    private static View find(View view, Predicate<View> text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (text.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Posts a form to the stand-in server (as a game's server would); its answer. */
    public JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The code the stand-in "sent" to a number. */
    public String sentCode(String to) throws Exception {
        try (InputStream in = new URL(server.url() + "/misc/sms?to=" + to).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("code");
        }
    }
}
