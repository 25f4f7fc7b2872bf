package com.qihoo.gamecenter.sdk.support.systemmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.support.StartedSdk;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageFloatWindow;
import com.qihoo.gamecenter.sdk.suspend.FloatTesting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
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

    /** The list of 2059 over the messages published (25: a page of 20 and one of 5), its first page shown. */
    private ListView messageList() throws Exception {
        for (int i = 1; i <= 25; i++) {
            sdk.publish("message", null, "{\"id\":\"m" + i + "\",\"title\":\"公告 " + i + "\",\"content\":\"内容 " + i + "\"}");
        }
        sdk.start();
        // The player uses the touch screen.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        View content = sdk.open(2059, null).findViewById(android.R.id.content);
        assertTrue(StartedSdk.loop(() -> FloatTesting.find(content, v -> v instanceof ListView && rows((ListView) v) == 20) != null, 10_000));
        return (ListView) FloatTesting.find(content, v -> v instanceof ListView);
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static void touch(ListView list, long down, long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, list.getWidth() / 2f, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The player drags the list up until its end shows, holds still and lets go. */
    private static void dragToEnd(ListView list) {
        long down = SystemClock.uptimeMillis();
        float y = list.getHeight() - 5;
        touch(list, down, down, MotionEvent.ACTION_DOWN, y);
        for (int i = 1; i <= 200 && (i < 3 || list.getLastVisiblePosition() < list.getCount() - 1); i++) {
            touch(list, down, down + i * 20, MotionEvent.ACTION_MOVE, y -= 20);
        }
        touch(list, down, down + 5000, MotionEvent.ACTION_MOVE, y);
        touch(list, down, down + 5010, MotionEvent.ACTION_UP, y);
    }

    @Test
    public void aFailedNextPageIsAskedAgainOnlyWhenThePlayerScrollsAgain() throws Exception {
        ListView list = messageList();
        sdk.publish("fail", "path=/10/sysmsg/list", "");
        dragToEnd(list);
        assertTrue(StartedSdk.loop(() -> StartedSdk.find(list, "加载更多") != null, 5000));
        StartedSdk.loop(() -> false, 1500);
        assertEquals(20, rows(list));
        dragToEnd(list);
        assertTrue(StartedSdk.loop(() -> rows(list) == 25, 5000));
    }

    @Test
    public void aSecondScrollWhileTheNextPageLoadsAddsItOnce() throws Exception {
        ListView list = messageList();
        dragToEnd(list);
        dragToEnd(list);
        assertTrue(StartedSdk.loop(() -> rows(list) >= 25, 5000));
        StartedSdk.loop(() -> false, 1500);
        assertEquals(25, rows(list));
    }
}
