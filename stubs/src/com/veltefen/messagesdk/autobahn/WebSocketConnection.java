package com.veltefen.messagesdk.autobahn;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for an outside websocket library that no registry serves under this name: one websocket
 * connection, handing the protocol to Java-WebSocket. Events come on the connection's own thread.
 */
public class WebSocketConnection implements WebSocket {
    private WebSocketClient client;

    @Override
    public void connect(String wsUri, final WebSocketConnectionHandler handler, final WebSocketOptions options) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException | NullPointerException e) {
            throw new WebSocketException("invalid address: " + wsUri);
        }
        if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
            throw new WebSocketException("not a ws or wss address: " + wsUri);
        }
        client = new WebSocketClient(uri) {
            private boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                handler.onOpen();
            }

            @Override
            public void onMessage(String message) {
                handler.onTextMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                handler.onClose(code, reason);
                if (opened && code == CloseFrame.ABNORMAL_CLOSE && options.reconnectInterval > 0) {
                    opened = false;
                    new Thread(() -> {
                        try {
                            Thread.sleep(options.reconnectInterval);
                            reconnect();
                        } catch (InterruptedException e) {
                            // no reconnect
                        }
                    }).start();
                }
            }

            @Override
            public void onError(Exception e) {
                // onClose follows and tells the handler
            }
        };
        client.connect();
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    @Override
    public void disconnect() {
        client.close();
    }

    @Override
    public void sendTextMessage(String payload) {
        client.send(payload);
    }

    @Override
    public void sendPing() {
        client.sendPing();
    }
}
