package com.qihoo.net.http.callback;

/**
 * A reply of DataReporter.request: the HTTP status and the body.
 */
public class HttpResult {

    public final int code;
    public final String body;

    public HttpResult(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
