package com.qihoo.net.http.callback;

/**
 * The reply of a request on the main thread, or null when none came.
 */
public interface ResponseCallback {

    void onResponse(HttpResult response);
}
