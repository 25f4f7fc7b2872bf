package com.veltefen.messagesdk.socket;

/** What WebSocketClient tells its caller: the socket opened, a text message came, the socket closed. */
public interface OnWebSocketListener {
    void onConnect();

    void onMessage(String message);

    void onDisConnect();
}
