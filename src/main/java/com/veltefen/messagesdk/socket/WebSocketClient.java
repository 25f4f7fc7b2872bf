/*
 * Wraps a WebSocketConnection and forwards its open, text-message and close events to an
 * OnWebSocketListener, logging each one. connect must run before anything can be sent.
 * sendMessage, sendPing and disconnect do nothing unless the connection reports that it is
 * connected. The listener is set once in the constructor and may be null, in which case events are
 * only logged.
 */
package com.veltefen.messagesdk.socket;

import com.veltefen.messagesdk.autobahn.WebSocket;
import com.veltefen.messagesdk.autobahn.WebSocketConnection;
import com.veltefen.messagesdk.autobahn.WebSocketConnectionHandler;
import com.veltefen.messagesdk.autobahn.WebSocketException;
import com.veltefen.messagesdk.autobahn.WebSocketOptions;
import com.veltefen.messagesdk.utils.LogUtil;

public final class WebSocketClient {
    private static final String TAG = WebSocketClient.class.getName();
    private final WebSocket mConnection;
    /**
     * May be null; every callback checks it before forwarding, so with no listener events are only
     * logged.
     */
    private OnWebSocketListener mListener;

    public WebSocketClient(OnWebSocketListener listener) {
        this.mConnection = new WebSocketConnection();
        this.mListener = listener;
    }

    public void connect(String msgUrl) {
        try {
            WebSocketOptions options = new WebSocketOptions();
            // The options, with a reconnect interval of 250, are handed to connect together with
            // the handler below.
            options.setReconnectInterval(250);
            this.mConnection.connect(msgUrl, new WebSocketConnectionHandler() {
                public void onOpen() {
                    LogUtil.w(TAG, "onOpen");
                    if (WebSocketClient.this.mListener != null) {
                        WebSocketClient.this.mListener.onConnect();
                    }

                }

                public void onTextMessage(String payload) {
                    LogUtil.w(TAG, "onTextMessage:" + payload);
                    if (WebSocketClient.this.mListener != null) {
                        WebSocketClient.this.mListener.onMessage(payload);
                    }

                }

                // Any close, whatever its code and reason, becomes onDisConnect; the code and
                // reason reach only the log.
                public void onClose(int code, String reason) {
                    LogUtil.w(TAG, "onClose code:" + code + ";" + "onClose reason:" + reason);
                    if (WebSocketClient.this.mListener != null) {
                        WebSocketClient.this.mListener.onDisConnect();
                    }

                }
            }, options);
        } catch (WebSocketException e) {
            // A failure to start connecting is only logged, so the caller gets no error and the
            // listener gets no onDisConnect.
            LogUtil.e(TAG, e.toString());
        }

    }

    public void disconnect() {
        LogUtil.w(TAG, "web socket disconnect");
        // The isConnected guard makes disconnect before connect, or a second disconnect, a no-op
        // apart from the log line.
        if (this.mConnection.isConnected()) {
            this.mConnection.disconnect();
        }

    }

    public void sendMessage(String msg) {
        // Text sent while not connected is dropped, not queued, and the caller is not told.
        if (this.mConnection.isConnected()) {
            this.mConnection.sendTextMessage(msg);
        }

    }

    public void sendPing() {
        if (this.mConnection.isConnected()) {
            this.mConnection.sendPing();
        }

    }
}
