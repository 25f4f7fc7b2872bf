package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.SdkStrings;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.MatrixService;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Matrix2Test {

    private StubServer server;
    private Activity game;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        SdkConfig.setServerUrl(server.url());
        Matrix2.initInApplication2((Application) RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Matrix2.destroy(game);
        LoginInfo.clear();
        SdkConfig.setServerUrl(null);
        server.stop();
    }

    /** Runs the main looper until the results hold n entries (10 s at most). */
    private void await(int n) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (results.size() < n && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("no answer after " + results, results.size() >= n);
    }

    private void init() throws Exception {
        Matrix2.setActivity(game, (context, code, data) -> results.add(code + " " + data), true);
        await(1);
        results.clear();
    }

    @Test
    public void setActivityAnswersInitSuccessWithNoPlugin() throws Exception {
        Matrix2.setActivity(game, (context, code, data) -> results.add(code + " " + data), true);
        await(1);
        assertEquals("2091 initsuccess", results.get(0));
    }

    @Test
    public void callsBeforeSetActivityAnswerNotInitialised() {
        Intent intent = new Intent().putExtra("function_code", 2087);
        Matrix2.invokeActivity(game, intent, results::add);
        Matrix2.executeCommand(game, new Intent().putExtra("function_code", 2052), results::add);
        assertEquals(List.of(SdkStrings.NOT_INIT_RESULT, SdkStrings.NOT_INIT_RESULT), results);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(Matrix2.reportUserEvent(game, new HashMap()));
        assertFalse(Matrix2.reportRoleEvent("1", "r", "n", "9", "z", "zone", "0", "0", "p", null));
    }

    @Test
    public void anSdkScreenRunsItsModuleAndItsResultReachesTheGame() throws Exception {
        init();
        Matrix2.invokeActivity(game, new Intent().putExtra("function_code", 2087), results::add);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
        assertFalse(screen.isFinishing());
        // The settings module set its view on the host.
        assertEquals("SettingView", ((ViewGroup) screen.findViewById(android.R.id.content))
                .getChildAt(0).getClass().getSimpleName());

        screen.execCallback("{\"errno\":0}");
        assertEquals(List.of("{\"errno\":0}"), results);

        // A web page: its WebView is asked to load the page's address.
        Matrix2.invokeActivity(game, new Intent().putExtra("function_code", 2049)
                .putExtra("page_url", server.url() + "/news.html"), results::add);
        ActivityController<ContainerActivity> page = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        page.windowFocusChanged(true);
        assertEquals(server.url() + "/news.html", shadowOf(webView(page.get().getWindow().getDecorView()))
                .getLastLoadedUrl());
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anUnknownFunctionCodeRunsNothing() throws Exception {
        init();
        Matrix2.invokeActivity(game, new Intent().putExtra("function_code", 4096), results::add);
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals(0, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
        LoginInfo.setLoggedIn(true);
        Matrix2.executeCommand(game, new Intent().putExtra("function_code", 4096), results::add);
        ShadowLooper.idleMainLooper();
        assertTrue(results.isEmpty());
    }

    @Test
    public void aCommandTheDispatcherServesAnswersTheGame() throws Exception {
        init();
        // Without a signed-in user the dispatcher answers that login was not called.
        Matrix2.executeCommand(game, new Intent().putExtra("function_code", 2052), results::add);
        assertTrue(results.get(0), results.get(0).contains("\"error_code\":1"));

        LoginInfo.setLoggedIn(true);
        MatrixService.setStatus("42", 2);
        Matrix2.executeCommand(game, new Intent().putExtra("function_code", 2052)
                .putExtra("access_token", "token-1").putExtra("qihoo_user_id", "42"), results::add);
        await(2);
        assertTrue(results.get(1), results.get(1).contains("\"status\":2"));
        // The server's error reply reaches the game as it is.
        Matrix2.executeCommand(game, new Intent().putExtra("function_code", 2052), results::add);
        await(3);
        assertTrue(results.get(2), results.get(2).contains("\"error_code\":4010201"));
        assertTrue(Matrix2.reportUserEvent(game, new HashMap()));
        assertTrue(Matrix2.reportRoleEvent("1", "r", "n", "9", "z", "zone", "0", "0", "p", null));
    }

    @Test
    public void destroySendsItsBroadcastAndEndsTheSdk() throws Exception {
        init();
        game.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        }, new IntentFilter("action_matrix_destroyed"));
        Matrix2.destroy(game);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("action_matrix_destroyed"), results);
        assertNull(com.qihoo.sdkplugging.host.ApkPluggingManager.getInstance().getWorkActivity());
        Matrix2.invokeActivity(game, new Intent().putExtra("function_code", 2087), results::add);
        assertEquals(SdkStrings.NOT_INIT_RESULT, results.get(1));
    }
}
