package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.pay.modules.ModuleLauncher;
import com.qihoo.gamecenter.sdk.support.StartedSdk;
import com.qihoo.gamecenter.sdk.suspend.FloatTesting;
import com.qihoo.gamecenter.sdk.support.utils.HttpUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StubServer;
import stubs.server.SupportService;

@RunWith(RobolectricTestRunner.class)
public class BulletinsTest {

    @Rule
    public StartedSdk sdk = new StartedSdk();
    private String files;

    @Before
    public void publishPicture() throws Exception {
        files = sdk.server.url() + "/stub/support/file/";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        SupportService.publish(sdk.server.url(), "file", "name=b.png", png.toByteArray());
    }

    /** The picture bulletin and the marquee; qids marks them as the signed-in user's own. */
    private void publishActivity(boolean qids) throws Exception {
        sdk.publish("bulletin", "kind=activity", "{\"activity\":{\"id\":8,\"type\":\"match\",\"qids\":" + qids
                + ",\"background\":\"" + files + "b.png\",\"direct_url\":\"" + files + "b.html\",\"ext\":{}},"
                + "\"lamp\":[{\"id\":9,\"type\":\"lamp\",\"qids\":" + qids + ",\"title\":\"t\","
                + "\"description\":\"双倍经验\",\"background\":\"\"}]}");
    }

    private View marquee() {
        return StartedSdk.find(sdk.game.findViewById(android.R.id.content), "双倍经验");
    }

    @Test
    public void theStartShowsTheBulletinsAndTheMarqueeAndDestroyRemovesIt() throws Exception {
        sdk.publish("bulletin", "kind=popwin", "{\"h5_url\":\"" + files + "n.html\",\"popwin\":{\"id\":7}}");
        publishActivity(false);
        sdk.start();
        Activity detail = sdk.nextScreen();
        assertEquals(2073, detail.getIntent().getIntExtra("function_code", 0));
        assertEquals(files + "n.html", detail.getIntent().getStringExtra("url"));

        // Once the picture is here, the picture bulletin and the marquee wait for a login (30 s,
        // 10 s) before they show. The clock stands still until then.
        long end = System.currentTimeMillis() + 10_000;
        for (; HttpUtils.downloadFile(sdk.game, files + "b.png", true) == null
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
        }
        for (int i = 0; i < 50; i++, Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        Activity picture = sdk.nextScreen();
        assertEquals(2072, picture.getIntent().getIntExtra("function_code", 0));
        assertFalse(picture.isFinishing());
        assertTrue(StartedSdk.loop(() -> marquee() != null, 10_000));

        Matrix2.destroy(sdk.game);
        assertNull(marquee());
    }

    @Test
    public void aSignedInUserIsShownTheirOwnBulletinAndMarquee() throws Exception {
        publishActivity(true);
        sdk.start();
        LoginInfo.saveQid(sdk.game, "42");
        LoginInfo.parseQt("Q=q; T=t", ";");
        new ModuleLauncher().launch(sdk.game, null, null);
        Activity picture = sdk.nextScreen();
        assertEquals(files + "b.html", picture.getIntent().getStringExtra("url"));
        assertFalse(picture.isFinishing());
        assertTrue(StartedSdk.loop(() -> marquee() != null, 10_000));
    }

    @Test
    public void theDetailPageIsTitledByTheTitleInItsAddress() throws Exception {
        sdk.publish("bulletin", "kind=popwin", "{\"h5_url\":\"" + files + "n.html?id=7&title=春季赛&from=sdk\",\"popwin\":{\"id\":7}}");
        sdk.start();
        Activity detail = sdk.nextScreen();
        assertNotNull(StartedSdk.find(detail.getWindow().getDecorView(), "春季赛"));
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndOneOfTheBulletinsSiteLoadsInThePage() throws Exception {
        sdk.publish("bulletin", "kind=popwin", "{\"h5_url\":\"" + files + "n.html\",\"popwin\":{\"id\":7}}");
        sdk.start();
        Activity detail = sdk.nextScreen();
        WebView page = (WebView) FloatTesting.find(detail.getWindow().getDecorView(), v -> v instanceof WebView);
        WebViewClient client = shadowOf(page).getWebViewClient();

        client.shouldOverrideUrlLoading(page, files + "rules.html");
        assertEquals(files + "rules.html", shadowOf(page).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(page, "https://www.example.com/match");
        assertEquals(files + "rules.html", shadowOf(page).getLastLoadedUrl());
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/match", browser.getDataString());
    }

    @Test
    public void theStartBulletinIsAskedForWithTheGamesAppId() throws Exception {
        ApplicationInfo info = shadowOf(sdk.game.getPackageManager())
                .getInternalMutablePackageInfo(sdk.game.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("SDK_APPID", "202001");
        info.metaData.putString("SDK_APPKEY", "5f3c0a1b2d4e");
        List<String> asked = new CopyOnWriteArrayList<>();
        sdk.server.route("/10/popup/popwin", request -> {
            asked.add(request.params.get("appid"));
            return StubServer.Reply.json("{}");
        });
        sdk.start();
        assertTrue(StartedSdk.loop(() -> !asked.isEmpty(), 10_000));
        assertEquals("202001", asked.get(0));
    }

    @Test
    public void aMarqueeShownBeforeSignInIsNotShownAgainAfterIt() throws Exception {
        sdk.publish("bulletin", "kind=activity", "{\"lamp\":[{\"id\":9,\"type\":\"lamp\",\"showtimes\":3,"
                + "\"title\":\"t\",\"description\":\"双倍经验\",\"background\":\"\"}]}");
        sdk.start();
        StartedSdk.loop(() -> false, 500);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        assertTrue(StartedSdk.loop(() -> marquee() != null, 10_000));
        new ModuleLauncher().launch(sdk.game, null, null);
        StartedSdk.loop(() -> false, 1500);
        ViewGroup content = sdk.game.findViewById(android.R.id.content);
        int marquees = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            marquees += StartedSdk.find(content.getChildAt(i), "双倍经验") != null ? 1 : 0;
        }
        assertEquals(1, marquees);
    }
}
