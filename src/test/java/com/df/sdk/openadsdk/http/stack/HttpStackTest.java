package com.df.sdk.openadsdk.http.stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpStackTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static HttpResponse get(String url) throws Exception {
        HttpRequestConfig config = new HttpRequestConfig();
        config.url = url;
        config.timeout = 5000;
        return HttpStackFactory.getInstance().createStack().performRequest(config);
    }

    private static String body(HttpResponse response) throws IOException {
        try (InputStream in = response.getContent()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void requestAnswersStatusHeadersAndBody() throws Exception {
        HttpResponse response = get(server.url() + "/openad/page?title=Hi");
        assertEquals(200, response.getStatusCode());
        assertTrue(response.isSuccessful());
        assertEquals("OK", response.getReasonPhrase());
        assertEquals("text/html; charset=utf-8", response.getHeader("content-type", null));
        assertEquals("none", response.getHeader("X-Missing", "none"));
        assertTrue(body(response).contains("<title>Hi</title>"));
    }

    @Test
    public void errorStatusIsNotSuccessfulAndKeepsItsBody() throws Exception {
        HttpResponse response = get(server.url() + "/missing");
        assertEquals(404, response.getStatusCode());
        assertFalse(response.isSuccessful());
        assertEquals("Not Found", response.getReasonPhrase());
        assertTrue(body(response).contains("404"));
    }

    @Test(expected = IOException.class)
    public void unreachableHostThrows() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        get("http://127.0.0.1:" + port + "/");
    }
}
