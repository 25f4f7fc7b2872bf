package com.veltefen.messagesdk.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.MessageService;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final WebSocketClient client = new WebSocketClient(new OnWebSocketListener() {
        @Override
        public void onConnect() {
            events.add("connect");
        }

        @Override
        public void onMessage(String message) {
            events.add("message " + message);
        }

        @Override
        public void onDisConnect() {
            events.add("disconnect");
        }
    });

    private String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void connectsSendsPingsReceivesAndDisconnects() throws Exception {
        MessageService.SocketPeer peer = MessageService.SocketPeer.begin();
        client.connect(peer.url());
        assertEquals("connect", next());
        client.sendPing();
        client.sendMessage("hello");
        assertEquals("message hello", next());
        assertEquals(1, peer.pings.get());
        client.disconnect();
        assertEquals("disconnect", next());
        peer.stop();
    }

    @Test
    public void socketClosedByThePeerDisconnectsAndSendsNothingMore() throws Exception {
        MessageService.SocketPeer peer = MessageService.SocketPeer.begin();
        client.connect(peer.url());
        assertEquals("connect", next());
        peer.stop();
        assertEquals("disconnect", next());
        client.sendMessage("lost");
        client.sendPing();
        client.disconnect();
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
    }
}
