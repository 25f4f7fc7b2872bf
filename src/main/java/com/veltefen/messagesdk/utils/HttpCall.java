package com.veltefen.messagesdk.utils;

/** One request for HttpUtils: its address, method type (1 is GET, anything else is POST) and retries. */
public class HttpCall {
    private final String url;
    private final int methodType;
    final int maxRetryCount;

    public HttpCall(String url, int methodType, int maxRetryCount) {
        this.url = url;
        this.methodType = methodType;
        this.maxRetryCount = maxRetryCount;
    }

    public String getUrl() {
        return url;
    }

    public int getMethodType() {
        return methodType;
    }
}
