package com.df.sdk.net.core;

import com.df.sdk.net.error.RequestError;

/**
 * A request of this layer: a Volley request that a {@link com.df.sdk.net.stack.NetStack} runs and
 * answers with the raw {@link NetResponse}; subclasses say how they parse and deliver a response.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {
    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener == null ? null : error -> listener.onErrorResponse(new RequestError(error)));
    }

    public abstract Response<T> parseNetworkResponse(NetworkResponse response);

    public abstract void deliverResponse(Response<T> response);

    /** Requests of this layer are run by a NetStack, never by a Volley RequestQueue. */
    @Override
    protected com.android.volley.Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        throw new UnsupportedOperationException("run through a NetStack");
    }

    @Override
    protected void deliverResponse(T response) {
        throw new UnsupportedOperationException("run through a NetStack");
    }
}
