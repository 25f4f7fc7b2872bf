package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import static com.qihoo.gamecenter.sdk.suspend.FloatTesting.click;
import static com.qihoo.gamecenter.sdk.suspend.FloatTesting.labels;
import static com.qihoo.gamecenter.sdk.suspend.FloatTesting.tap;
import static com.qihoo.gamecenter.sdk.suspend.FloatTesting.touch;
import static com.qihoo.gamecenter.sdk.suspend.FloatTesting.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.suspend.FloatTesting;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The floating icon over the game: its menus, what an entry opens, dragging and hiding. */
@RunWith(RobolectricTestRunner.class)
public class FloatingIconTest {

    @Rule
    public final StartedSdk sdk = new StartedSdk();

    private View icon;

    /** The publisher's six entries, then the start: the icon shows. */
    @Before
    public void showIcon() throws Exception {
        JSONArray menu = new JSONArray();
        String[][] entries = {{"float_personal", "个人中心", "2081"}, {"float_gift", "我的礼包", "2074"},
            {"float_service", "贴心客服", "2068"}, {"float_bbs", "游戏论坛", "2049"}, {"float_set", "设置", "2087"},
            {"float_wallet", "360钱包", "1030"}};
        for (String[] e : entries) {
            menu.put(new JSONObject().put("type", e[0]).put("title", e[1]).put("package_name", sdk.game.getPackageName())
                    .put("component_package", sdk.game.getPackageName())
                    .put("activity_name", "com.qihoo.gamecenter.sdk.activity.ContainerActivity")
                    .put("params", new JSONObject().put("function_code", Integer.parseInt(e[2])).toString()));
        }
        assertEquals(200, FloatTesting.post(sdk, "/float/config?pkg=" + sdk.game.getPackageName(),
                new JSONObject().put("enable", true).put("menu", menu).toString()));
        sdk.start();
        assertTrue(StartedSdk.loop(() -> windowOf("GameunionFloatingIconLayout") != null, 5000));
        icon = windowOf("GameunionFloatingIconLayout");
        // The player looks at it a moment: its first tick (a second on) settles it.
        StartedSdk.loop(() -> false, 1200);
    }

    /** The menu takes one tap a second: the guard runs out before the next test. */
    @After
    public void waitTapGuard() {
        StartedSdk.loop(() -> false, 1100);
    }

    private static View windowOf(String name) {
        try {
            return window(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int x(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).x;
    }

    private View openMenu() {
        // A tap the icon does not take in time (a busy machine) is tapped again, as a player would.
        for (int i = 0; i < 2 && windowOf("GameunionFloatingIconMenu") == null; i++) {
            tap(icon);
            StartedSdk.loop(() -> labels(windowOf("GameunionFloatingIconMenu")).contains("个人中心"), 3000);
        }
        assertTrue(labels(windowOf("GameunionFloatingIconMenu")).contains("个人中心"));
        return windowOf("GameunionFloatingIconMenu");
    }

    @Test
    public void aTapOpensTheMenuAndMoreTheRest() {
        View menu = openMenu();
        assertEquals("[个人中心][我的礼包][贴心客服][游戏论坛][更多]", labels(menu));
        click(menu, "更多");
        assertTrue(StartedSdk.loop(() -> windowOf("GameunionFloatingIconMoreMenu") != null, 5000));
        assertEquals("[360钱包]", labels(windowOf("GameunionFloatingIconMoreMenu")));
        assertEquals("[个人中心][我的礼包][贴心客服][游戏论坛][设置]", labels(menu));
    }

    @Test
    public void anEntryOpensItsScreen() throws Exception {
        click(openMenu(), "贴心客服");
        Intent started = shadowOf(sdk.game).getNextStartedActivity();
        assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
        assertEquals(2068, new JSONObject(started.getStringExtra("params")).getJSONObject("params").getInt("function_code"));
    }

    @Test
    public void withoutNetworkAnEntryIsRefused() {
        View menu = openMenu();
        shadowOf(sdk.game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(menu, "个人中心");
        assertNull(shadowOf(sdk.game).getNextStartedActivity());
        assertEquals("网络环境不通，请检查后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draggedItSettlesAtTheNearerEdgeAndASwipeHidesIt() {
        int width = sdk.game.getResources().getDisplayMetrics().widthPixels;
        touch(icon, MotionEvent.ACTION_DOWN, 20, 300);
        for (int x = 100; x <= width - 20; x += 100) {
            touch(icon, MotionEvent.ACTION_MOVE, x, 300);
        }
        touch(icon, MotionEvent.ACTION_UP, width - 20, 300);
        int rightEdge = width - icon.getWidth() + 2;
        assertTrue(StartedSdk.loop(() -> x(icon) == rightEdge, 5000));
        touch(icon, MotionEvent.ACTION_DOWN, width - 100, 300);
        touch(icon, MotionEvent.ACTION_UP, width - 20, 300);
        // Hidden, 3/7 of it still on screen.
        assertTrue(StartedSdk.loop(() -> x(icon) == width - icon.getWidth() * 3 / 7, 5000));
        tap(icon);
        assertTrue(StartedSdk.loop(() -> x(icon) == rightEdge, 5000));
    }
}
