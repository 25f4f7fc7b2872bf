package com.qihoo.gamecenter.sdk.suspend.personal;

import static com.qihoo.gamecenter.sdk.suspend.FloatTesting.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.suspend.FloatTesting;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The personal centre (2081): the user's data, its cells, and the login when signed out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterControlTest {

    @Rule
    public final StartedSdk sdk = new StartedSdk();

    private ContainerActivity open() {
        ContainerActivity centre = sdk.open(2081, data -> { });
        return centre;
    }

    private static int functionCode(Intent started) throws Exception {
        return new JSONObject(started.getStringExtra("params")).getJSONObject("params").getInt("function_code");
    }

    @Test
    public void signedInItShowsTheUsersDataAndEachCellOpensItsScreen() throws Exception {
        assertEquals(200, post(sdk, "/float/config?pkg=" + sdk.game.getPackageName(), new JSONObject()
                .put("new_service_message", true).put("profile", new JSONObject().put("nickname", "勇者小明")).toString()));
        sdk.start();
        FloatTesting.signIn(sdk);
        ContainerActivity centre = open();
        View root = centre.findViewById(android.R.id.content);
        assertTrue(StartedSdk.loop(() -> StartedSdk.find(root, "勇者小明") != null, 5000));
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.SERVICE_DOT).getVisibility());
        assertTrue(FloatTesting.click(root, "360钱包"));
        assertEquals(1030, functionCode(shadowOf(centre).getNextStartedActivity()));
        assertTrue(FloatTesting.click(root, "贴心客服"));
        assertEquals(2057, functionCode(shadowOf(centre).getNextStartedActivity()));
        assertTrue(FloatTesting.click(root, "活动专区"));
        Intent activity = shadowOf(centre).getNextStartedActivity();
        assertEquals(2049, functionCode(activity));
        assertTrue(activity.getStringExtra("params").contains("activity.html"));
        assertTrue(FloatTesting.click(root, "我的礼包"));
        assertEquals("请下载或打开360游戏大厅领取礼包~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutItsLoginStartsTheLogin() {
        sdk.start();
        ContainerActivity centre = open();
        View root = centre.findViewById(android.R.id.content);
        assertTrue(StartedSdk.loop(() -> StartedSdk.find(root, "点击登录") != null, 5000));
        assertTrue(FloatTesting.click(root, "点击登录"));
        Intent login = shadowOf(sdk.game).getNextStartedActivity();
        assertEquals(257, login.getIntExtra("function_code", 0));
    }

    @Test
    public void withoutNetworkNothingLoads() {
        sdk.start();
        shadowOf(sdk.game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        View root = open().findViewById(android.R.id.content);
        StartedSdk.loop(() -> false, 1500);
        assertEquals("网络状态不佳，请稍后再试...", ShadowToast.getTextOfLatestToast());
        assertEquals(null, StartedSdk.find(root, "点击登录"));
    }
}
