package com.df.sdk.openadsdk.http.preload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.df.sdk.openadsdk.core.GlobalContext;
import com.df.sdk.openadsdk.http.VideoCacheConfig;
import com.df.sdk.openadsdk.http.utils.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoCachePreloaderTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        GlobalContext.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static PreloadRequest request(String url) {
        PreloadRequest request = new PreloadRequest();
        request.url = url;
        return request;
    }

    @Test
    public void preloadKeepsTheVideoAndTheProxyServesItFromDisk() throws Exception {
        PreloadRequest request = request(server.url() + "/openad/video?size=3000");
        assertTrue(VideoCachePreloader.getInstance().preload(request));
        File kept = null;
        for (int i = 0; i < 500 && kept == null; i++) {
            Thread.sleep(10);
            kept = VideoCacheConfig.getDiskCache().get(UrlUtils.md5(request.url));
        }
        server.stop();
        HttpURLConnection connection = (HttpURLConnection) new URL(
                VideoCachePreloader.getInstance().getCachedUrl(request)).openConnection();
        try (InputStream in = connection.getInputStream()) {
            byte[] served = in.readAllBytes();
            assertEquals(3000, served.length);
            assertEquals("video/mp4", connection.getContentType());
            assertArrayEquals(Files.readAllBytes(kept.toPath()), served);
        }
    }

    @Test
    public void failedDownloadKeepsNothingAndTheProxyAnswersTheStatus() throws Exception {
        PreloadRequest request = request(server.url() + "/openad/none");
        assertTrue(VideoCachePreloader.getInstance().preload(request));
        HttpURLConnection connection = (HttpURLConnection) new URL(
                VideoCachePreloader.getInstance().getCachedUrl(request)).openConnection();
        assertEquals(404, connection.getResponseCode());
        assertNull(VideoCacheConfig.getDiskCache().get(UrlUtils.md5(request.url)));
    }
}
