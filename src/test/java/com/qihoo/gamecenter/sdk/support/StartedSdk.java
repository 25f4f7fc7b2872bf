package com.qihoo.gamecenter.sdk.support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;
import stubs.server.SupportService;

/**
 * The SDK as a game starts it, for the support tests: the stand-in server, the Application's
 * Matrix2.initInApplication2 and the game's Activity (the top task, its permissions granted);
 * {@link #start} is setActivity.
 */
public final class StartedSdk extends ExternalResource {

    public StubServer server;
    public Activity game;
    private final List<Activity> screens = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        server = StubServer.start();
        SdkConfig.setServerUrl(server.url());
        Application app = RuntimeEnvironment.getApplication();
        // The player granted what the SDK asks for at start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Matrix2.initInApplication2(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = game.getComponentName();
        shadowOf(game.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    @Override
    protected void after() {
        // An SDK screen left open would make the next test's screen for the same code close.
        screens.forEach(Activity::finish);
        Matrix2.destroy(game);
        LoginInfo.clear();
        SdkConfig.setServerUrl(null);
        server.stop();
    }

    /** Posts what the support stand-in is to answer (/stub/support/WHAT?QUERY). */
    public void publish(String what, String query, String body) throws Exception {
        SupportService.publish(server.url(), what, query, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Matrix2.setActivity, until the game is told init succeeded. */
    public void start() {
        boolean[] done = {false};
        Matrix2.setActivity(game, (context, code, data) -> done[0] |= code == 2091, true);
        if (!loop(() -> done[0], 10_000)) {
            throw new AssertionError("no 2091");
        }
    }

    /** Runs the main looper until done holds or ms have passed; whether it holds. */
    public static boolean loop(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }

    /** invokeActivity with the code, then the screen the SDK started for it. */
    public ContainerActivity open(int functionCode, IDispatcherCallback callback) {
        Matrix2.invokeActivity(game, new Intent().putExtra("function_code", functionCode), callback);
        return nextScreen();
    }

    /** The next SDK screen started, created and given window focus as Android would. */
    public ContainerActivity nextScreen() {
        if (!loop(() -> shadowOf(game).peekNextStartedActivity() != null, 10_000)) {
            throw new AssertionError("no screen started");
        }
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        screens.add(screen);
        return screen;
    }

    /** The first shown view under root whose text is text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
