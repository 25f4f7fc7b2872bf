/*
 * Abstraction over the underlying transport: it turns a request config into a response.
 */
package com.df.sdk.openadsdk.http.stack;

import com.df.sdk.net.error.RequestError;

import java.io.IOException;

/**
 * 底层调用抽象
 */
public interface HttpStack {
    HttpResponse performRequest(HttpRequestConfig requestConfig)
            throws IOException, RequestError;
}
