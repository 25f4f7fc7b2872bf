package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.QHStatAgent.SamplingPlan;
import com.qihoo.sdk.report.common.SdkContext;
import com.qihoo.sdk.report.common.SessionTracker;
import com.qihoo.sdk.report.upload.UploadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubs.server.StatService;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QHStatAgentTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        QHConfig.setServerUrl(server.url() + "/stat");
        context = RuntimeEnvironment.getApplication();
        QHStatAgent.init(context);
        drain();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the agent's thread, including tasks that its tasks queue. */
    private static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            QHStatAgent.executor.submit(() -> { }).get();
        }
    }

    private String received() {
        return String.join("\n", StatService.received(server));
    }

    @Test
    public void sessionPagesAndRegisteredActivities() throws Exception {
        QHStatAgent.onResume(context, "MenuScreen");
        QHStatAgent.onPause(context);
        QHStatAgent.onPageStart(context, "level-1");
        QHStatAgent.onPageEnd(context, "level-1");
        drain();
        QHStatAgent.upload(context);
        assertTrue(received(), received().contains("\"page\":\"MenuScreen\"") && received().contains("\"page\":\"level-1\""));

        // The game was away for a minute: the next resume closes the session and sends it.
        SessionTracker.onPause(context, System.currentTimeMillis() - 60_000);
        QHStatAgent.registerActivity(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup().pause();
        drain();
        assertTrue(received(), received().contains("\"session\":[{\"start\""));
        QHStatAgent.upload(context);
        assertTrue(received(), received().contains("\"page\":\"android.app.Activity\""));
    }

    @Test
    public void eventsOfEveryKindReachTheServer() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("level", "3");
        QHStatAgent.onEvent(context, "start");
        QHStatAgent.onEvent(context, "shop", "sword", 2);
        QHStatAgent.onEvent(context, "boss", map, 1, DataUploadLevel.L1, SamplingPlan.B, "120", AbTestTag.A);
        QHStatAgent.onStatusEvent(context, "sound", "on", 1);
        QHStatAgent.onError(context, "bad save file");
        QHStatAgent.onPushEvent(context, "push-7", 1, "gift");
        drain();
        assertTrue(received(), received().contains("\"id\":\"push-7\"") && received().contains("\"type\":1"));
        QHStatAgent.upload(context);
        String sent = received();
        for (String part : new String[]{"\"name\":\"start\"", "\"content\":\"sword\"", "\"level\":\"3\"", "\"name\":\"sound\"", "bad save file"}) {
            assertTrue(sent, sent.contains(part));
        }
    }

    @Test
    public void uncaughtExceptionsAreKeptAndSent() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        try {
            QHStatAgent.onError(context);
            drain();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crashed"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        QHStatAgent.upload(context);
        assertTrue(received(), received().contains("IllegalStateException: crashed"));
    }

    @Test
    public void internalErrorsAreCappedAtThree() throws Exception {
        SdkContext.errorReportCount = 0;
        for (int i = 0; i < 4; i++) {
            QHStatAgent.onError(context, "internal", "dcsdk");
        }
        drain();
        QHStatAgent.upload(context);
        assertEquals(received(), 3, received().split("\"filter\":\"dcsdk\"").length - 1);
    }

    @Test
    public void userFieldsGoWithRecords() throws Exception {
        QHStatAgent.setChannel(context, "store-1");
        QHStatAgent.setUserId(context, "player-9");
        QHStatAgent.setTags(context, "vip");
        QHStatAgent.onEvent(context, "login");
        drain();
        QHStatAgent.upload(context);
        String sent = received();
        assertTrue(sent, sent.contains("\"ch\":\"store-1\"") && sent.contains("\"u\":\"player-9\"") && sent.contains("\"tag\":\"vip\""));
    }

    @Test
    public void reportPolicyBatchesOrSendsAtOnce() throws Exception {
        for (int i = 1; i < 30; i++) {
            QHStatAgent.onEvent(context, "tap", i);
        }
        drain();
        assertEquals("", received());
        QHStatAgent.onEvent(context, "tap", 30);
        drain();
        assertTrue(received(), received().contains("\"value\":30"));

        QHStatAgent.setDefaultReportPolicy(context, 1);
        QHStatAgent.onEvent(context, "now");
        drain();
        assertTrue(received(), received().contains("\"name\":\"now\""));

        QHConfig.setManualMode(true);
        try {
            QHStatAgent.onEvent(context, "held");
            drain();
            assertFalse(received().contains("held"));
            QHStatAgent.upload(context);
            assertTrue(received(), received().contains("\"name\":\"held\""));
        } finally {
            QHConfig.setManualMode(false);
            QHStatAgent.setDefaultReportPolicy(context, 0);
        }
    }

    @Test
    public void offlineRecordsStayKeptUntilTheNextUpload() throws Exception {
        server.stop();
        QHStatAgent.onEvent(context, "offline");
        QHStatAgent.onPushEvent(context, "push-8", 1);
        drain();
        QHStatAgent.upload(context);
        assertFalse(UploadManager.isCacheEmpty(context));

        server = StubServer.start();
        QHConfig.setServerUrl(server.url() + "/stat");
        QHStatAgent.upload(context);
        assertTrue(received(), received().contains("\"name\":\"offline\"") && received().contains("\"id\":\"push-8\""));
        assertTrue(UploadManager.isCacheEmpty(context));
    }
}
