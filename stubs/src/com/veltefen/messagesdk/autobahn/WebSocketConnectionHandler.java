package com.veltefen.messagesdk.autobahn;

/**
 * Stand-in for an outside websocket library that no registry serves under this name: the events of
 * one connection, each empty until the caller overrides it.
 */
public class WebSocketConnectionHandler {
    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
