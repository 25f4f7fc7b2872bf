package com.umeng.sdk.impl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.server.AdService;
import stubs.server.StubServer;

/** Starts the ad library against the stand-in server, as the example does. */
public abstract class AdServerTest {
    static final AdSlot SLOT = new AdSlot("app", "p1", "insert", "df", "menu");
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        AdEventTracker.init(RuntimeEnvironment.getApplication());
        ConfigMap.getConfig().put("server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registers for the slot an ad whose package holds {@code pkg}. */
    void registerAd(String pkg) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        AdService.send(server.url() + "/ad/files/ad.png", "POST", png.toByteArray());
        AdService.send(server.url() + "/ad/files/a.apk", "POST", pkg.getBytes(StandardCharsets.UTF_8));
        AdService.send(server.url() + "/ad/register?pid=p1", "POST", ("{\"ad_id\":7,\"package_name\":\"com.other\",\"image_url\":\""
                + server.url() + "/ad/files/ad.png\",\"download_url\":\"" + server.url() + "/ad/files/a.apk\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until {@code done} holds, 10 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
