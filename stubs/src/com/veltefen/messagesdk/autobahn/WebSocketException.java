package com.veltefen.messagesdk.autobahn;

/**
 * Stand-in for an outside websocket library that no registry serves under this name: a connection
 * that cannot be started.
 */
public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
