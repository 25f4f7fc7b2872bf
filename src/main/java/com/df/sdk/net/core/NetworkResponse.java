package com.df.sdk.net.core;

/**
 * The whole network answer a {@link Request} parses: status, body bytes and headers, as Volley's.
 */
public class NetworkResponse extends com.android.volley.NetworkResponse {
    public NetworkResponse(byte[] data) {
        super(data);
    }
}
