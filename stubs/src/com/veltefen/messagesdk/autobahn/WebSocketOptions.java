package com.veltefen.messagesdk.autobahn;

/**
 * Stand-in for an outside websocket library that no registry serves under this name: the options of
 * a connection.
 */
public class WebSocketOptions {
    int reconnectInterval;

    /** Milliseconds to wait before connecting again after an open connection is lost; 0 for never. */
    public void setReconnectInterval(int reconnectInterval) {
        this.reconnectInterval = reconnectInterval;
    }
}
