package com.veltefen.messagesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static String run(final String data, HttpCall call) throws Exception {
        final String[] answer = new String[1];
        new HttpUtils() {
            @Override
            public String getRequestData() {
                return data;
            }

            @Override
            public void onResponse(int code, String response) {
                answer[0] = code + " " + response;
            }
        }.execute(call).get();
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    @Test
    public void getAndPostAnswerWithWhatTheServerGot() throws Exception {
        String url = server.url() + "/message";
        assertEquals("200 {\"method\":\"GET\",\"query\":{\"cid\":\"7\"},\"body\":null}", run("cid=7", new HttpCall(url, 1, 0)));
        assertEquals("200 {\"method\":\"POST\",\"query\":{},\"body\":{\"msg\":\"hi\"}}", run("{\"msg\":\"hi\"}", new HttpCall(url, 2, 0)));
    }

    @Test
    public void failsAfterItsRetries() throws Exception {
        final AtomicInteger tries = new AtomicInteger();
        server.route("/busy", request -> {
            tries.incrementAndGet();
            return new StubServer.Reply(503, "text/plain", new byte[0]);
        });
        assertEquals("503  + Retry failed ", run("{}", new HttpCall(server.url() + "/busy", 2, 1)));
        assertEquals(2, tries.get());
    }
}
