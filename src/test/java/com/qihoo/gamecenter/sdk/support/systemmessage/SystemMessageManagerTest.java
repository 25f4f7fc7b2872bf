package com.qihoo.gamecenter.sdk.support.systemmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.support.StartedSdk;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageFloatWindow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageManagerTest {

    @Rule
    public StartedSdk sdk = new StartedSdk();

    /** Each test runs as a new process would: the manager an earlier test made holds its Application. */
    @Before
    public void newProcess() throws Exception {
        Field instance = SystemMessageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private View banner() {
        ShadowWindowManagerImpl windows = Shadow.extract(sdk.game.getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            if (view instanceof MessageFloatWindow) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void aNewMessageShowsItsBannerWhichOpensTheListThatHoldsTheQueries() throws Exception {
        sdk.publish("message", null, "{\"id\":\"m1\",\"title\":\"维护公告\",\"content\":\"今晚维护\"}");
        sdk.start();
        assertTrue(StartedSdk.loop(() -> banner() != null, 10_000));
        assertNotNull(StartedSdk.find(banner(), "维护公告"));

        banner().performClick();
        Activity list = sdk.nextScreen();
        assertEquals(2059, list.getIntent().getIntExtra("function_code", 0));
        assertEquals("m1", list.getIntent().getStringExtra("sysmsg_list_expand_msg"));
        assertTrue(StartedSdk.loop(() -> StartedSdk.find(list.findViewById(android.R.id.content), "今晚维护") != null, 10_000));

        // While the list shows, no query runs and no banner comes.
        sdk.publish("message", null, "{\"id\":\"m2\",\"title\":\"新活动\"}");
        for (int i = 0; i < 3 && banner() == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
            StartedSdk.loop(() -> banner() != null, 500);
        }
        assertNull(banner());
    }

    @Test
    public void code2057ClearsTheServiceReplyFlagAndOpensTheMessagePage() throws Exception {
        String page = sdk.server.url() + "/messages.html";
        sdk.publish("bulletin", "kind=popwin", "{\"h5_url\":\"" + page + "\",\"popwin\":{\"qids\":true}}");
        sdk.start();
        assertTrue(StartedSdk.loop(() -> page.equals(FeatureChecker.getPageUrl(sdk.game)), 10_000));
        SystemMessageManager manager = SystemMessageManager.getInstance(sdk.game);
        // As a customer service reply announced by the message query does.
        manager.setCustomerServiceNew(true);
        Activity screen = sdk.open(2057, null);
        assertFalse(manager.getCustomerServiceNew());
        assertEquals(page, screen.getIntent().getStringExtra("page_url"));
    }
}
