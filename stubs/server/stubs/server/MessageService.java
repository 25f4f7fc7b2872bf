package stubs.server;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the message SDK's servers: an HTTP route that answers with what it was sent (a POST
 * body must be JSON), and a websocket peer that echoes each text message and counts the pings.
 */
public final class MessageService {

    public static void register(StubServer server) {
        server.route("/message", request -> StubServer.Reply.json(new JSONObject()
                .put("method", request.method)
                .put("query", new JSONObject(request.params))
                .put("body", "POST".equals(request.method) ? new JSONObject(request.text()) : JSONObject.NULL)
                .toString()));
    }

    /** The websocket peer, on a free port of this machine. */
    public static final class SocketPeer extends WebSocketServer {
        public final AtomicInteger pings = new AtomicInteger();
        private final CountDownLatch started = new CountDownLatch(1);

        private SocketPeer() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        public static SocketPeer begin() throws InterruptedException {
            SocketPeer peer = new SocketPeer();
            peer.start();
            peer.started.await();
            return peer;
        }

        public String url() {
            return "ws://127.0.0.1:" + getPort() + "/message";
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onWebsocketPing(WebSocket conn, Framedata frame) {
            pings.incrementAndGet();
            super.onWebsocketPing(conn, frame);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            conn.send(message);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
        }
    }
}
