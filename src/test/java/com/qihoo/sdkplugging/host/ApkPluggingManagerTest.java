package com.qihoo.sdkplugging.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.MatrixService;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApkPluggingManagerTest {

    private StubServer server;

    @After
    public void tearDown() {
        ApkPluggingManager.getInstance().uninitPlugging();
        SdkConfig.setServerUrl(null);
        MatrixService.publishConfig("", null);
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the manager and runs the main looper until it has finished loading. */
    private static List<String> load(Activity activity) throws Exception {
        final List<String> events = new ArrayList<>();
        boolean started = ApkPluggingManager.getInstance().initApkPluggingManager(activity,
                (dst, src, command, param) -> null, new ApkPluggingManager.LoadPluggingCallBack() {
                    public void onLoadFinish() {
                        events.add("finish");
                    }

                    public void onLoadInitData(String initData) {
                        events.add("init data " + initData);
                    }
                });
        assertTrue(started);
        long end = System.currentTimeMillis() + 10_000;
        while (!events.contains("finish") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return events;
    }

    @Test
    public void withNoPluginTheSdkRunsOnItsOwnWithTheServersConfiguration() throws Exception {
        server = StubServer.start();
        SdkConfig.setServerUrl(server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MatrixService.publishConfig("", "{\"force_login\":true,\"pay_smz_code\":2}");

        List<String> events = load(activity);

        assertEquals("finish", events.get(events.size() - 1));
        assertTrue(events.get(0).contains("\"force_login\":true"));
        ApkPluggingManager manager = ApkPluggingManager.getInstance();
        assertFalse(manager.isPluginCanWork());
        assertTrue(manager.isGuestPayForceLogin());
        assertEquals(2, manager.getPaySMZcode());
        assertEquals(3, manager.mPluginInfo.mPluginInitErrCode);
        assertNull(manager.doPluggingCommand(1, 31, 16, null));

        // A later start without the server uses the configuration it kept.
        manager.uninitPlugging();
        server.stop();
        server = null;
        events = load(activity);
        assertEquals("finish", events.get(events.size() - 1));
        assertTrue(manager.isGuestPayForceLogin());
    }
}
