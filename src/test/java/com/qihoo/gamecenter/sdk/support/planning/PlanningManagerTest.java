package com.qihoo.gamecenter.sdk.support.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qihoo.gamecenter.sdk.social.dispatch.module.SocialResultBuilder;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The planning popup: the stand-in's "normal" bulletin shows over the game after a login. */
@RunWith(RobolectricTestRunner.class)
public class PlanningManagerTest {

    @Rule
    public StartedSdk sdk = new StartedSdk();

    @Test
    public void theGamesPlanningShowsAfterALoginAndOpensItsPage() throws Exception {
        sdk.publish("bulletin", "kind=activity", "{\"activity\":{\"id\":3,\"type\":\"normal\",\"title\":\"周末活动\","
                + "\"description\":\"双倍经验\",\"showtimes\":1,\"direct_url\":\"" + sdk.server.url() + "/hd.html\"},\"lamp\":[]}");
        sdk.start();
        View game = sdk.game.findViewById(android.R.id.content);
        StartedSdk.loop(() -> false, 1_000);
        // A login that succeeded, as the login screens hand it on.
        SocialResultBuilder.build(sdk.game, "{\"errno\":0,\"data\":{\"access_token\":\"t1\"}}", new Intent());
        assertTrue(StartedSdk.loop(() -> StartedSdk.find(game, "查看详情") != null, 10_000));
        assertNotNull(StartedSdk.find(game, "双倍经验"));
        StartedSdk.find(game, "查看详情").performClick();
        Activity page = sdk.nextScreen();
        assertEquals(sdk.server.url() + "/hd.html", page.getIntent().getStringExtra("page_url"));
        assertEquals(null, StartedSdk.find(game, "周末活动"));
    }
}
