/*
 * Minimal Request subclass that carries only the method, URL and optional error listener for
 * DefaultHttpStack.
 */
package com.df.sdk.openadsdk.http.stack;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.df.sdk.net.core.NetworkResponse;
import com.df.sdk.net.core.Request;
import com.df.sdk.net.core.Response;

public class NetworkRequest extends Request {
    public NetworkRequest(int method, String url) {
        this(method, url, null);
    }

    public NetworkRequest(int method, String url, @Nullable Response.ErrorListener listener) {
        super(method, url, listener);
    }

    @Nullable
    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        // Always returns null, and deliverResponse does nothing.
        return null;
    }

    @Override
    public void deliverResponse(Response response) {

    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Always returns 0, so every pair of requests compares as equal in ordering.
        return 0;
    }
}
