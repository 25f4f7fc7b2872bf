package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.SharedPrefs;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The share screen (2069) and Weibo's answer (2071): what the game's callback gets. */
@RunWith(RobolectricTestRunner.class)
public class ShareActionTest {

    @Rule
    public StartedSdk sdk = new StartedSdk();

    private final List<ActivityController<ContainerActivity>> screens = new ArrayList<>();
    private final String[] result = {null};

    @After
    public void closeScreens() {
        // The share channels are kept until their screen is destroyed.
        screens.forEach(screen -> {
            screen.get().finish();
            screen.pause().stop().destroy();
        });
    }

    private ContainerActivity share(String shareType) {
        Intent intent = new Intent().putExtra("function_code", 2069).putExtra("share_url", "https://game.example/i")
                .putExtra("share_title", "来玩");
        if (shareType != null) {
            intent.putExtra("share_type", shareType);
        }
        result[0] = null;
        // A share screen still open would close the next one.
        assertTrue(StartedSdk.loop(() -> screens.stream().allMatch(s -> s.get().isFinishing()), 5_000));
        Matrix2.invokeActivity(sdk.game, intent, data -> result[0] = data);
        return next();
    }

    private ContainerActivity next() {
        assertTrue(StartedSdk.loop(() -> shadowOf(sdk.game).peekNextStartedActivity() != null, 10_000));
        ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(sdk.game).getNextStartedActivity()).setup().windowFocusChanged(true);
        screens.add(screen);
        return screen.get();
    }

    private JSONObject answer() throws Exception {
        assertTrue(StartedSdk.loop(() -> result[0] != null, 10_000));
        return new JSONObject(result[0]);
    }

    @Test
    public void aShareWaySwitchedOffIsNotOfferedAndCopyShares() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(sdk.server.url() + "/stub/share/switch?appid=").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write("{\"weixin_timeline\":0,\"weixin_friends\":0,\"copy\":1,\"wxid\":\"wx1\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        sdk.start();
        Activity first = share(null);
        // The first screen fetches the switches; the next one offers what they allow.
        assertTrue(StartedSdk.loop(() -> SharedPrefs.getBoolean(first, "share_switch_copy", false), 10_000));
        first.onBackPressed();
        assertEquals(0, answer().getInt("errno"));
        View menu = share(null).findViewById(android.R.id.content);
        assertNull(StartedSdk.find(menu, "微信好友"));
        assertNull(StartedSdk.find(menu, "朋友圈"));
        ((View) StartedSdk.find(menu, "复制链接").getParent()).performClick();
        assertEquals(1, answer().getInt("errno"));
        assertEquals("https://game.example/i", sdk.game.getSystemService(ClipboardManager.class).getPrimaryClip()
                .getItemAt(0).getText().toString());
    }

    @Test
    public void weChatWithoutItsAppAndSmsFail() throws Exception {
        sdk.start();
        share("share2_wx_friends");
        JSONObject wechat = answer();
        assertEquals(3, wechat.getInt("errno"));
        assertEquals("未安装微信", wechat.getString("errmsg"));
        share("share2_sms");
        assertEquals("分享类型有误", answer().getString("errmsg"));
    }

    @Test
    public void qqAndWeiboAnswerThroughTheirClients() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(sdk.game.getPackageManager()).installPackage(qq);
        sdk.start();
        ContainerActivity screen = share("share2_qq_friends");
        Method result = ContainerActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(screen, 10103, Activity.RESULT_CANCELED, null);
        assertEquals(2, answer().getInt("errno"));

        assertEquals("com.sina.weibo", shadowOf(share("share2_weibo")).getNextStartedActivity().getPackage());
        Matrix2.invokeActivity(sdk.game, new Intent().putExtra("function_code", 2071).putExtra("_weibo_resp_errcode", 0), null);
        next();
        JSONObject weibo = answer();
        assertEquals(1, weibo.getInt("errno"));
        assertEquals("share2_weibo", weibo.getString("share_way"));
    }
}
