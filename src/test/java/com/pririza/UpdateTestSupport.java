package com.pririza;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pririza.client.api.UpdateSdk;
import com.pririza.util.ConfigUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;
import stubs.server.UpdateService;

/** The stand-in update server with this app published on it, and a bounded wait on the main looper. */
public final class UpdateTestSupport {
    /** Each newer release gets its own version, so download keys of different tests never meet. */
    private static int nextVersion = 100;

    /** Starts the stand-in, points the library's server setting at it and sets the library up. */
    public static StubServer start() throws Exception {
        StubServer server = StubServer.start();
        ConfigUtil.updateServer = server.url();
        UpdateSdk.getInstance().init(RuntimeEnvironment.getApplication(), -1);
        return server;
    }

    /** Publishes this app: a newer release or the installed version; md5 null for the apk's real md5. */
    public static int publish(StubServer server, boolean newer, String md5) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int version = newer ? nextVersion++ : app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        UpdateService.publish(server.url(), app.getPackageName(), version, 2, "fixes", new byte[20000], md5);
        return version;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
