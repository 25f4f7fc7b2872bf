package com.veltefen.messagesdk.autobahn;

/**
 * Stand-in for an outside websocket library that no registry serves under this name: the
 * connection as WebSocketClient uses it. WebSocketConnection does the work through Java-WebSocket.
 */
public interface WebSocket {
    void connect(String wsUri, WebSocketConnectionHandler handler, WebSocketOptions options) throws WebSocketException;

    boolean isConnected();

    void disconnect();

    void sendTextMessage(String payload);

    void sendPing();
}
