package com.qihoo.gamecenter.sdk.common.stat;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.gamecenter.sdk.common.DasReporter;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.stat.QHStatDo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubs.server.StatService;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActionReporterTest {

    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSdksStatEventsReachTheStatsAgentsServer() throws Exception {
        server = StubServer.start();
        QHConfig.setServerUrl(server.url() + "/stat");
        Application app = RuntimeEnvironment.getApplication();
        ActionReporter.init(app);
        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r1");
        StatReporter.report(app, "game_cp_event_get_user", role);
        DasReporter.report(app, "360sdk_pay_start", null);
        QHStatDo.event("quit_shown", null);
        QHStatDo.OnExit();

        String sent = "";
        long end = System.currentTimeMillis() + 10_000;
        while (!sent.contains("quit_shown") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            sent = String.join("\n", StatService.received(server));
        }
        assertTrue(sent, sent.contains("\"name\":\"game_cp_event_get_user\"")
                && sent.contains("\"roleId\":\"r1\"") && sent.contains("360sdk_pay_start")
                && sent.contains("quit_shown"));
    }
}
